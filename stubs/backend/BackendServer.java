/*
 * Serves one request at a time: the synchronized handle routes calls under /meta/index.php/api/
 * through answer, whose switch on the last path segment picks a handler that reads and changes the
 * shared JSON tree loaded by the constructor. Other paths get an e-mail verification page, a
 * picture stored by a profile update, or a file read from disk. Any IOException or
 * RuntimeException becomes a 404 JSON reply. Query and body form fields are merged, and a body
 * value wins over a query value with the same name. Each request resets base from its Host header,
 * so absolute and image build addresses on the caller's own host.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server that answers
 * the app's own API calls (form-encoded POSTs to {@code /meta/index.php/api/<Name>}) from state
 * kept in memory and seeded from {@code stubs/backend/data.json}, and serves the pages and
 * pictures under {@code stubs/backend/files}. Text messages and e-mails are not sent: they are
 * logged and kept in {@link #outbox}.
 *
 * Start alone: {@code mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer}
 * (port from the system property {@code backend.port}, default 18080).
 */
public class BackendServer {
    private static final File ROOT = new File("stubs/backend");
    private static BackendServer running;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** The viewer whose e-mail address each mailed verification link confirms. */
    private final Map<String, String> emailLinks = new HashMap<>();
    public final JsonArray outbox = new JsonArray();
    private HttpServer server;
    private String base;

    public BackendServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(ROOT, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(System.getProperty("backend.port", "18080")));
    }

    /** Starts one server on this machine's loopback at the port, once per process. */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            BackendServer backend = new BackendServer();
            backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            backend.server.createContext("/meta/", backend::handle);
            backend.server.start();
            running = backend;
            System.out.println("backend: listening on http://127.0.0.1:" + port + "/meta/");
        }
        return running;
    }

    /** The running server's state, for the tests to look into. */
    public JsonObject state() {
        return data;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/meta/";
        String path = exchange.getRequestURI().getPath().substring("/meta/".length());
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("index.php/api/")) {
                Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
                form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                JsonElement reply = answer(path.substring("index.php/api/".length()), form);
                body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("verify_email")) {
                body = verifyEmail(parseForm(exchange.getRequestURI().getRawQuery()).get("token")).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (uploads.containsKey(path)) {
                body = uploads.get(path);
                type = "image/jpeg";
            } else {
                File file = new File(new File(ROOT, "files"), path.replace("..", ""));
                body = Files.readAllBytes(file.toPath());
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html" : "application/octet-stream";
            }
        } catch (IOException | RuntimeException e) {
            status = 404;
            body = ("{\"message\":\"no data found\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String name, Map<String, String> form) {
        JsonObject viewer = viewer(form.get("viewer_id"));
        switch (name) {
            case "companyinfo": return companyInfo(form.get("company_id"));
            case "Login": return login(form.get("phone"), form.get("password"));
            case "sign_up": return signUp(form);
            case "getValidateToken": return validateToken(viewer, form.get("session_string"));
            case "getPassword": return sendPassword(form.get("viewer_id"));
            case "ProfileUpdate": return updateProfile(form);
            case "SubCategoryList": return categoryPage(viewer, form.get("categoryId"));
            case "getChannelList": return channelList(viewer, form.get("category_id"), form.get("channelType"));
            case "getChannelDetail": return channelDetail(viewer, form.get("channel_id"));
            case "getFavouriteChannel": return favourites(viewer, form.get("category_id"));
            case "allCategory_List": return categories();
            case "home": return home(viewer);
            case "getAds": return message("Ads", ads(form.getOrDefault("channel_id", "")));
            case "viewer_ad_log": return logAd(form.get("ad_id"));
            case "likechannel": return like(viewer, form.get("channel_id"), form.get("status"), "like_status", "total_likes");
            case "unlikechannel": return like(viewer, form.get("channel_id"), form.get("status"), "unliked", "total_unlike");
            case "settotalviewschannels": return view(viewer, form.get("channel_id"));
            case "favouriteChannel": return favourite(viewer, form.get("channel_id"), form.get("action"));
            case "saveStreamPoints": return saveStream(viewer, form);
            case "getPoint": return points(viewer);
            case "topup_request": return topup(viewer, form);
            case "viewer_balance_history": return viewer == null ? message("message", "no data found")
                    : message("history", viewer.getAsJsonArray("history"));
            case "GetFriendsNumber": return friends(viewer, form.getOrDefault("numbers", ""));
            case "getEmailVerification": return emailCode(form.get("email"), form.get("code"), form.get("name"));
            case "verifyphone": return phoneCode(viewer, form.get("phone"), form.get("code"));
            default: return message("message", "no data found");
        }
    }

    // ---- accounts ----

    /** The entry of the state's list whose field holds the value (ignoring case), or null. */
    private JsonObject find(String list, String field, String value) {
        for (JsonElement entry : data.getAsJsonArray(list)) {
            if (value != null && !value.isEmpty() && entry.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject viewer(String id) {
        return find("viewers", "viewer_id", id);
    }

    private JsonObject viewerBy(String field, String value) {
        return find("viewers", field, value);
    }

    private JsonObject login(String phone, String password) {
        JsonObject viewer = viewerBy("phone_no", phone);
        if (viewer == null || !viewer.get("password").getAsString().equals(password)) {
            return status(false, "Invalid phone number or password");
        }
        viewer.addProperty("session_string", UUID.randomUUID().toString());
        viewer.addProperty("logs_status", "online");
        JsonObject info = pick(viewer, "viewer_id", "fname", "email", "phone_no", "image", "dob", "gender", "email_verified");
        info.add("all", pick(viewer, "registration_country", "session_string", "password", "mobile_verified", "city"));
        JsonObject reply = status(true, "Login successful");
        reply.add("info", info);
        return reply;
    }

    private JsonObject signUp(Map<String, String> form) {
        JsonObject reply = new JsonObject();
        String phone = form.getOrDefault("phone_no", "");
        String email = form.getOrDefault("email", "");
        JsonObject known = viewerBy("phone_no", phone);
        if (known != null && known.get("password").getAsString().equals(form.get("password")) && email.isEmpty()) {
            // the viewer completes their profile
            for (String field : new String[]{"fname", "gender", "dob", "city"}) {
                if (!form.getOrDefault(field, "").isEmpty()) {
                    known.addProperty(field, form.get(field));
                }
            }
            return registered(known, "Profile updated");
        }
        if (phone.isEmpty() || known != null) {
            reply.addProperty("error", true);
            reply.addProperty("msg", "This phone number is already registered");
            return reply;
        }
        if (viewerBy("email", email) != null) {
            reply.addProperty("error", true);
            reply.addProperty("msg", "This email is already registered");
            return reply;
        }
        JsonObject viewer = new JsonObject();
        JsonArray viewers = data.getAsJsonArray("viewers");
        viewer.addProperty("viewer_id", String.valueOf(viewers.size() + 1));
        viewer.addProperty("fname", form.getOrDefault("fname", ""));
        viewer.addProperty("email", email);
        viewer.addProperty("phone_no", phone);
        viewer.addProperty("password", form.getOrDefault("password", ""));
        viewer.addProperty("image", "");
        viewer.addProperty("dob", form.getOrDefault("dob", ""));
        viewer.addProperty("gender", form.getOrDefault("gender", ""));
        viewer.addProperty("city", form.getOrDefault("city", ""));
        viewer.addProperty("registration_country", countryName(form.getOrDefault("countryname", form.getOrDefault("country", ""))));
        viewer.addProperty("email_verified", "0");
        viewer.addProperty("mobile_verified", "0");
        viewer.addProperty("session_string", UUID.randomUUID().toString());
        viewer.addProperty("logs_status", "online");
        viewer.addProperty("referal_no", "R" + (1000 + viewers.size() + 1));
        viewer.addProperty("point", 0);
        viewer.addProperty("refferal_points", 0);
        viewer.addProperty("topup_points", 0);
        for (String list : new String[]{"favourites", "history", "friends"}) {
            viewer.add(list, new JsonArray());
        }
        viewer.add("likes", new JsonObject());
        viewers.add(viewer);
        return registered(viewer, "Registered successfully");
    }

    /** The country's English name, where the app gives its two-letter code ("pk": "Pakistan"). */
    private static String countryName(String country) {
        return country.length() == 2 ? new Locale("", country.toUpperCase()).getDisplayCountry(Locale.ENGLISH) : country;
    }

    /** Marks the address of the viewer whom the mailed link names as verified. */
    private String verifyEmail(String token) {
        JsonObject viewer = viewer(emailLinks.remove(token));
        if (viewer == null) {
            throw new IllegalArgumentException("unknown link");
        }
        viewer.addProperty("email_verified", "1");
        return "Your e-mail address " + viewer.get("email").getAsString() + " is verified.";
    }

    /** A sign-up reply with the account as the app stores it. */
    private static JsonObject registered(JsonObject viewer, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.addProperty("msg", text);
        reply.add("user", pick(viewer, "email_verified", "mobile_verified", "session_string", "viewer_id", "fname", "email",
                "phone_no", "city", "registration_country", "password"));
        return reply;
    }

    private JsonObject validateToken(JsonObject viewer, String session) {
        JsonObject reply = viewer != null && viewer.get("session_string").getAsString().equals(session)
                ? message("message", "valid session") : message("message", "invalid session token");
        for (Map.Entry<String, JsonElement> setting : data.getAsJsonObject("settings").entrySet()) {
            reply.add(setting.getKey(), setting.getValue());
        }
        return reply;
    }

    private JsonObject sendPassword(String phoneOrEmail) {
        JsonObject viewer = viewerBy("phone_no", phoneOrEmail);
        viewer = viewer != null ? viewer : viewerBy("email", phoneOrEmail);
        if (viewer == null) {
            return message("message", "No account was found for " + phoneOrEmail);
        }
        send(viewer.get("phone_no").getAsString(), "Your password is " + viewer.get("password").getAsString());
        return message("message", "Your password has been sent to your phone number");
    }

    private JsonObject updateProfile(Map<String, String> form) {
        JsonObject viewer = viewerBy("phone_no", form.get("phone"));
        if (viewer == null) {
            return status(false, "No account was found for this phone number");
        }
        String email = form.get("email");
        JsonObject owner = viewerBy("email", email);
        if (email != null && owner != null && owner != viewer) {
            return status(false, "This email is already registered with another account");
        }
        String phone = form.get("phone_no");
        owner = viewerBy("phone_no", phone);
        if (phone != null && owner != null && owner != viewer) {
            return status(false, "This phone number is already registered with another account");
        }
        if (email != null && !email.equalsIgnoreCase(viewer.get("email").getAsString())) {
            viewer.addProperty("email_verified", "0");
        }
        for (String field : new String[]{"fname", "email", "dob", "gender", "city", "logs_status", "mobile_verified",
                "phone_no", "registration_country", "network_provider", "current_connection", "appversion", "device_token"}) {
            if (form.containsKey(field)) {
                viewer.addProperty(field, field.equals("registration_country") ? countryName(form.get(field)) : form.get(field));
            }
        }
        if (form.containsKey("image")) {
            String upload = "images/profile/" + viewer.get("viewer_id").getAsString() + ".jpg";
            uploads.put(upload, Base64.getMimeDecoder().decode(form.get("image")));
            viewer.addProperty("image", base + upload);
        }
        JsonObject info = new JsonObject();
        info.add("user_info", pick(viewer, "viewer_id", "fname", "email", "phone_no", "image", "dob", "gender",
                "email_verified", "mobile_verified", "referal_no", "registration_country", "logs_status"));
        info.add("messages", data.getAsJsonObject("messages"));
        if (form.containsKey("verify")) {
            String token = UUID.randomUUID().toString();
            emailLinks.put(token, viewer.get("viewer_id").getAsString());
            send(viewer.get("email").getAsString(), "Please verify your email address for " + viewer.get("fname").getAsString()
                    + ": open " + base + "verify_email?token=" + token);
            info.addProperty("isVerificationMailSent", true);
        }
        JsonObject reply = status(true, "Profile updated");
        reply.add("info", info);
        return reply;
    }

    private JsonObject emailCode(String email, String code, String name) {
        if (viewerBy("email", email) != null) {
            return message("message", "email already registered");
        }
        send(email, "Dear " + name + ", your verification code is " + code);
        return message("message", "verification code sent to " + email);
    }

    private JsonObject phoneCode(JsonObject viewer, String phone, String code) {
        JsonObject owner = viewerBy("phone_no", phone);
        if (owner != null && owner != viewer) {
            return status(false, "This phone number belongs to another account");
        }
        send(phone, "Your verification code is " + code);
        return status(true, "Verification code sent");
    }

    /** The viewer's friends, and the viewers with one of the given phone numbers. */
    private JsonObject friends(JsonObject viewer, String numbers) {
        Set<JsonObject> found = new LinkedHashSet<>();
        if (viewer != null) {
            for (JsonElement id : viewer.getAsJsonArray("friends")) {
                found.add(viewer(id.getAsString()));
            }
            for (String number : numbers.split(",")) {
                JsonObject owner = viewerBy("phone_no", number.trim());
                if (owner != null && owner != viewer) {
                    found.add(owner);
                }
            }
        }
        JsonArray friends = new JsonArray();
        for (JsonObject friend : found) {
            JsonObject entry = pick(friend, "fname", "email", "logs_status", "image");
            entry.addProperty("image", image(friend.get("image").getAsString()));
            friends.add(entry);
        }
        return message("friends", friends);
    }

    // ---- points ----

    private JsonObject points(JsonObject viewer) {
        if (viewer == null) {
            return message("message", "no data found");
        }
        JsonObject reply = new JsonObject();
        reply.add("user_data", pick(viewer, "viewer_id", "fname", "email", "phone_no", "image", "dob", "gender",
                "email_verified", "mobile_verified", "referal_no", "logs_status"));
        JsonArray info = new JsonArray();
        info.add(pointInfo(viewer));
        reply.add("user_info", info);
        return reply;
    }

    private JsonObject pointInfo(JsonObject viewer) {
        int point = viewer.get("point").getAsInt(), referral = viewer.get("refferal_points").getAsInt();
        int topup = viewer.get("topup_points").getAsInt();
        JsonObject info = new JsonObject();
        info.addProperty("point_id", viewer.get("viewer_id").getAsString());
        info.addProperty("point", String.valueOf(point));
        info.addProperty("refferal_points", String.valueOf(referral));
        info.addProperty("total_points", String.valueOf(point + referral - topup));
        info.addProperty("topup_points", String.valueOf(topup));
        return info;
    }

    private JsonObject topup(JsonObject viewer, Map<String, String> form) {
        if (viewer == null) {
            return message("message", "No account was found");
        }
        int requested;
        try {
            requested = (int) Double.parseDouble(form.get("point"));
        } catch (NumberFormatException e) {
            return message("message", "Invalid number of points");
        }
        if (requested <= 0 || requested > Integer.parseInt(pointInfo(viewer).get("total_points").getAsString())) {
            return message("message", "Your balance is too low for this top-up");
        }
        viewer.addProperty("topup_points", viewer.get("topup_points").getAsInt() + requested);
        history(viewer, "Top-up " + form.get("package_type") + " " + form.get("mobile_operator"), -requested);
        return message("user_info", pointInfo(viewer));
    }

    private JsonObject saveStream(JsonObject viewer, Map<String, String> form) {
        if (viewer == null) {
            return message("message", "no data found");
        }
        if (!form.getOrDefault("logs_status", "").isEmpty()) {
            viewer.addProperty("logs_status", form.get("logs_status"));
        }
        int minutes = 0;
        try {
            minutes = (int) (Double.parseDouble(form.getOrDefault("stream_duration", "0")) / 60);
        } catch (NumberFormatException ignored) {
        }
        if (minutes > 0) {
            viewer.addProperty("point", viewer.get("point").getAsInt() + minutes);
            JsonObject channel = channel(form.get("channel_id"));
            history(viewer, "Watched " + (channel == null ? "a channel" : channel.get("channel_name").getAsString()), minutes);
        }
        return new JsonObject();
    }

    private void history(JsonObject viewer, String title, int points) {
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("date", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
        entry.addProperty("points", String.valueOf(points));
        viewer.getAsJsonArray("history").add(entry);
    }

    // ---- channels ----

    private JsonObject channel(String id) {
        return find("channels", "id", id);
    }

    private JsonObject category(String id) {
        return find("categories", "id", id);
    }

    /** A channel as the app reads it, with the viewer's own state for it in user_data. */
    private JsonObject channelFor(JsonObject viewer, JsonObject channel) {
        JsonObject out = channel.deepCopy();
        out.addProperty("url", absolute(channel.get("url").getAsString()));
        JsonObject category = category(channel.get("category_id").getAsString());
        out.addProperty("category_name", category == null ? "" : category.get("name").getAsString());
        JsonArray userData = new JsonArray();
        if (viewer != null) {
            userData.add(userData(viewer, channel.get("id").getAsString()));
        }
        out.add("user_data", userData);
        return out;
    }

    private JsonObject userData(JsonObject viewer, String channelId) {
        JsonObject likes = viewer.getAsJsonObject("likes");
        JsonObject state = new JsonObject();
        state.addProperty("favorite", viewer.getAsJsonArray("favourites").contains(new JsonPrimitive(channelId)) ? "1" : "0");
        state.addProperty("like_status", likes.has(channelId) && likes.get(channelId).getAsString().equals("like") ? "1" : "0");
        state.addProperty("unliked", likes.has(channelId) && likes.get(channelId).getAsString().equals("unlike") ? "1" : "0");
        return state;
    }

    private JsonArray channelsOf(JsonObject viewer, String categoryId, String type) {
        JsonArray list = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject();
            if ((categoryId == null || channel.get("category_id").getAsString().equals(categoryId))
                    && (type == null || channel.get("channel_type").getAsString().equalsIgnoreCase(type.trim()))) {
                list.add(channelFor(viewer, channel));
            }
        }
        return list;
    }

    private JsonObject categoryPage(JsonObject viewer, String categoryId) {
        JsonObject category = category(categoryId);
        if (category == null) {
            return message("message", "no data found");
        }
        JsonArray channels = channelsOf(viewer, categoryId, null);
        Set<String> types = new LinkedHashSet<>();
        for (JsonElement c : channels) {
            types.add(c.getAsJsonObject().get("channel_type").getAsString());
        }
        JsonArray subCategories = new JsonArray();
        for (String type : types) {
            subCategories.add(message("name", type));
        }
        JsonObject reply = message("category", category.get("name").getAsString());
        reply.add("sub_category", subCategories);
        reply.add("channel", channels);
        return reply;
    }

    private JsonObject channelList(JsonObject viewer, String categoryId, String type) {
        JsonArray channels = channelsOf(viewer, categoryId, type);
        if (channels.size() == 0) {
            return message("message", "no data found");
        }
        JsonObject reply = message("posts", channels);
        reply.add("Ads", ads(""));
        return reply;
    }

    private JsonObject channelDetail(JsonObject viewer, String channelId) {
        JsonObject channel = channel(channelId);
        if (channel == null) {
            return message("message", "no data found");
        }
        JsonArray posts = new JsonArray();
        posts.add(channelFor(viewer, channel));
        JsonObject reply = message("posts", posts);
        reply.add("viewer", data.getAsJsonObject("settings"));
        // the ads are aimed at channels only: every ad suits every region, sub-category and city
        JsonArray every = adIds(ads(""));
        reply.add("channel_ads", adIds(ads(channelId)));
        reply.add("region_ads", every);
        reply.add("subcategory_ads", every);
        reply.add("city_ads", every);
        reply.add("channels", channelsOf(viewer, channel.get("category_id").getAsString(), null));
        return reply;
    }

    private JsonObject favourites(JsonObject viewer, String categoryId) {
        JsonArray list = new JsonArray();
        if (viewer != null) {
            for (JsonElement id : viewer.getAsJsonArray("favourites")) {
                JsonObject channel = channel(id.getAsString());
                if (channel != null && ("0".equals(categoryId) || channel.get("category_id").getAsString().equals(categoryId))) {
                    JsonObject out = channelFor(viewer, channel);
                    for (Map.Entry<String, JsonElement> state : userData(viewer, id.getAsString()).entrySet()) {
                        out.add(state.getKey(), state.getValue());
                    }
                    list.add(out);
                }
            }
        }
        return message("favourite", list);
    }

    /** The ads aimed at the channel, or every ad for no channel, with their pages' full addresses. */
    private JsonArray ads(String channelId) {
        JsonArray ads = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("ads")) {
            JsonArray aimed = a.getAsJsonObject().getAsJsonArray("channels");
            if (channelId.isEmpty() || aimed == null || aimed.size() == 0 || aimed.contains(new JsonPrimitive(channelId))) {
                JsonObject ad = a.getAsJsonObject().deepCopy();
                ad.addProperty("ad_url", absolute(ad.get("ad_url").getAsString()));
                if (!ad.get("companion_url").isJsonNull()) {
                    ad.addProperty("companion_url", absolute(ad.get("companion_url").getAsString()));
                }
                ads.add(ad);
            }
        }
        return ads;
    }

    /** The ads' ids, each as {"ad_id": id}. */
    private static JsonArray adIds(JsonArray ads) {
        JsonArray ids = new JsonArray();
        for (JsonElement ad : ads) {
            ids.add(message("ad_id", ad.getAsJsonObject().get("ad_id").getAsString()));
        }
        return ids;
    }

    private JsonObject categories() {
        JsonObject reply = message("categories", data.getAsJsonArray("categories"));
        reply.add("Ads", ads(""));
        return reply;
    }

    /** The home page: each category whose tag holds "home", and its channels labelled with its name. */
    private JsonObject home(JsonObject viewer) {
        JsonArray sections = new JsonArray();
        JsonArray channels = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            if (category.get("tag").getAsString().toLowerCase().contains("home")) {
                sections.add(category);
                for (JsonElement channel : channelsOf(viewer, category.get("id").getAsString(), null)) {
                    channel.getAsJsonObject().addProperty("label", category.get("name").getAsString());
                    channels.add(channel);
                }
            }
        }
        JsonObject reply = message("categories", sections);
        reply.add("channels", channels);
        return reply;
    }

    private JsonObject like(JsonObject viewer, String channelId, String state, String field, String counter) {
        JsonObject channel = channel(channelId);
        if (viewer == null || channel == null) {
            return message("message", "no data found");
        }
        JsonObject likes = viewer.getAsJsonObject("likes");
        String was = likes.has(channelId) ? likes.get(channelId).getAsString() : "";
        String wanted = field.equals("like_status") ? "like" : "unlike";
        if (was.equals("like") || was.equals("unlike")) {
            String wasCounter = was.equals("like") ? "total_likes" : "total_unlike";
            channel.addProperty(wasCounter, Math.max(0, channel.get(wasCounter).getAsInt() - 1));
            likes.remove(channelId);
        }
        if ("1".equals(state)) {
            likes.addProperty(channelId, wanted);
            channel.addProperty(counter, channel.get(counter).getAsInt() + 1);
        }
        return userData(viewer, channelId);
    }

    private JsonObject view(JsonObject viewer, String channelId) {
        JsonObject channel = channel(channelId);
        if (channel == null) {
            return message("message", "no data found");
        }
        channel.addProperty("total_views", channel.get("total_views").getAsInt() + 1);
        JsonArray userData = new JsonArray();
        if (viewer != null) {
            userData.add(userData(viewer, channelId));
        }
        return message("user_data", userData);
    }

    private JsonObject favourite(JsonObject viewer, String channelId, String action) {
        if (viewer == null || channel(channelId) == null) {
            return message("message", "no data found");
        }
        JsonArray favourites = viewer.getAsJsonArray("favourites");
        JsonPrimitive id = new JsonPrimitive(channelId);
        favourites.remove(id);
        if ("add".equalsIgnoreCase(action)) {
            favourites.add(id);
        }
        return userData(viewer, channelId);
    }

    private JsonObject logAd(String adId) {
        JsonObject ad = find("ads", "ad_id", adId);
        if (ad == null) {
            return message("message", "no data found");
        }
        ad.addProperty("total_play_count", String.valueOf(ad.get("total_play_count").getAsInt() + 1));
        return new JsonObject();
    }

    private JsonObject companyInfo(String companyId) {
        JsonObject companies = data.getAsJsonObject("companies");
        JsonObject company = companies.getAsJsonObject(companyId == null || companyId.isEmpty() ? "20" : companyId);
        JsonArray list = new JsonArray();
        if (company != null) {
            JsonObject info = new JsonObject();
            for (Map.Entry<String, JsonElement> page : company.entrySet()) {
                info.addProperty(page.getKey(), absolute(page.getValue().getAsString()));
            }
            list.add(info);
        }
        return message("companyextrainfo", list);
    }

    // ---- helpers ----

    private void send(String to, String text) {
        JsonObject mail = message("to", to);
        mail.addProperty("text", text);
        outbox.add(mail);
        System.out.println("backend: would send to " + to + ": " + text);
    }

    private String absolute(String path) {
        return path.startsWith("http") ? path : base + path;
    }

    private String image(String path) {
        return path.isEmpty() ? "" : absolute(path);
    }

    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            out.add(field, from.has(field) ? from.get(field) : new JsonPrimitive(""));
        }
        return out;
    }

    private static JsonObject message(String key, Object value) {
        JsonObject out = new JsonObject();
        if (value instanceof JsonElement) {
            out.add(key, (JsonElement) value);
        } else {
            out.addProperty(key, String.valueOf(value));
        }
        return out;
    }

    private static JsonObject status(boolean ok, String text) {
        JsonObject out = new JsonObject();
        out.addProperty("status", ok);
        out.addProperty("message", text);
        return out;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body == null) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
