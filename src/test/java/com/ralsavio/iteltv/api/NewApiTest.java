package com.ralsavio.iteltv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.ralsavio.iteltv.TestBackend;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Advertisement;
import com.ralsavio.iteltv.model.Category;
import com.ralsavio.iteltv.model.Channel;
import com.ralsavio.iteltv.model.Contact;
import com.ralsavio.iteltv.model.StringTriple;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;


/** The api classes the screens call, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewApiTest extends ApiTestBase {


    private void signIn(String viewerId) {
        PrefsHelper.putString(activity, "loginIdKey", viewerId);
    }

    private JsonObject channel(int index) {
        return backend.state().getAsJsonArray("channels").get(index).getAsJsonObject();
    }

    @Test
    public void sessionIsValidOnlyWithTheViewersSessionString() {
        PrefsHelper.putString(activity, "login_user_api_token", TestBackend.viewer("1").get("session_string").getAsString());
        new SessionValidator(activity, callback).validateSession();
        await();
        assertEquals("token", type);
        assertFalse(((String) result).contains("invalid"));
        assertEquals("1.0", PrefsHelper.getString(activity, "playStoreVersion", ""));

        PrefsHelper.putString(activity, "login_user_api_token", "another-device");
        new SessionValidator(activity, callback).validateSession();
        await();
        assertTrue(((String) result).contains("invalid"));
    }

    @Test
    public void countryComesFromTheDevice() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("PK");
        PrefsHelper.putString(activity, "loginLocationKey", "Lahore");
        new CountryLoader(activity, callback).loadCountry();
        assertEquals("getCountry", type);
        assertEquals("pk", PrefsHelper.getString(activity, "user_current_country", ""));
        assertEquals("Lahore", PrefsHelper.getString(activity, "user_current_city", ""));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoriesComeWithTheAds() {
        new CategoriesFetcher(activity, callback).fetchCategories("", "");
        await();
        assertEquals("categories", type);
        ArrayList<Category> categories = (ArrayList<Category>) ((ArrayList<?>) result).get(0);
        assertEquals("Kids", categories.get(1).getName());
        assertEquals("tab,home", categories.get(0).getTag());
        assertEquals("1", ((ArrayList<Advertisement>) ((ArrayList<?>) result).get(1)).get(0).getId());

        new AdsFetcher(activity, callback).fetchAds("");
        await();
        assertEquals("Ads", type);
        assertEquals(2, ((ArrayList<?>) result).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeGivesItsSectionsAndTheirLabelledChannels() {
        new HomeLoader(activity, callback).loadHome("0", 1);
        await();
        assertEquals("home", type);
        ArrayList<Category> sections = (ArrayList<Category>) ((ArrayList<?>) result).get(0);
        ArrayList<Channel> channels = (ArrayList<Channel>) ((ArrayList<?>) result).get(1);
        assertEquals(2, sections.size());
        assertEquals("4", sections.get(0).getLimit());
        assertEquals(5, channels.size());
        assertEquals("TV", channels.get(0).getLabel());
        assertEquals("Radio", channels.get(4).getLabel());
    }

    @Test
    public void favouritesAreAddedAndRemoved() {
        signIn("2");
        new FavoriteManager(activity).updateFavorite("4", "add");
        TestBackend.await(() -> TestBackend.viewer("2").getAsJsonArray("favourites").toString().contains("\"4\""));
        new FavoriteManager(activity).update("4", "delete");
        TestBackend.await(() -> !TestBackend.viewer("2").getAsJsonArray("favourites").toString().contains("\"4\""));
    }

    @Test
    public void likeAndDislikeMoveTheCounts() throws Exception {
        signIn("2");
        int likes = channel(1).get("total_likes").getAsInt();
        int dislikes = channel(1).get("total_unlike").getAsInt();
        new LikeRequest(activity, callback).send("2", "1");
        await();
        assertEquals("like", type);
        assertEquals(likes + 1, new JSONObject((String) result).getInt("total_likes"));

        // a dislike replaces the like
        new UnlikeRequest(activity, callback).send("2", "1");
        await();
        assertEquals("unlike", type);
        assertEquals(likes, channel(1).get("total_likes").getAsInt());
        assertEquals(dislikes + 1, channel(1).get("total_unlike").getAsInt());

        new UnlikeRequest(activity, callback).send("2", "0");
        await();
        assertEquals(dislikes, channel(1).get("total_unlike").getAsInt());
    }

    @Test
    public void aViewIsCountedAndTheViewersStateReported() {
        int views = channel(0).get("total_views").getAsInt();
        new ChannelViewRequest(activity, callback).send("1", "");
        await();
        assertEquals("user_data", type);
        assertEquals("1", ((Channel) result).getFavorite());
        assertEquals(views + 1, channel(0).get("total_views").getAsInt());
    }

    @Test
    public void anAdViewIsLogged() {
        JsonObject ad = backend.state().getAsJsonArray("ads").get(0).getAsJsonObject();
        int count = ad.get("total_play_count").getAsInt();
        new AdLogSender(activity, null).logAdView("1", "1");
        TestBackend.await(() -> ad.get("total_play_count").getAsInt() == count + 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void historyAndFriendsAreListedOrNull() {
        new HistoryFetcher(activity, callback).fetchHistory();
        await();
        StringTriple first = ((ArrayList<StringTriple>) result).get(0);
        assertEquals("Welcome points", first.getFirst());
        assertEquals(150f, Float.valueOf(first.getThird()), 0);

        new FriendsLoader(activity, callback).loadFriends("");
        await();
        Contact friend = ((ArrayList<Contact>) result).get(0);
        assertEquals("kim@mail.example", friend.getEmail());
        assertEquals(TestBackend.viewer("2").get("logs_status").getAsString().toUpperCase(), friend.getAddress());

        // a viewer with no history and no friends gets null
        PrefsHelper.putString(activity, "loginIdKey", "no-such-viewer");
        new HistoryFetcher(activity, callback).fetchHistory();
        await();
        assertNull(result);
        new FriendsLoader(activity, callback).loadFriends("923001234567");
        await();
        assertNull(result);
    }

    @Test
    public void codesAreSentUnlessTheAddressIsTaken() {
        new VerificationSender(activity, callback).sendVerification("1234", "new@mail.example", "New");
        await();
        assertEquals("emailverification", type);
        assertTrue(backend.outbox.toString().contains("1234"));
        new VerificationSender(activity, callback).sendVerification("1234", "kim@mail.example", "Kim");
        await();
        assertTrue(((String) result).contains("email already registered"));

        new MobileVerifyTask(activity, callback).execute("1", "923001234567", "5678", "1", "token", "pk");
        await();
        assertEquals(true, result);
        new MobileVerifyTask(activity, callback).execute("1", "14155550100", "5678", "1", "token", "us");
        await();
        assertEquals(false, result);
    }

    @Test
    public void registrationCreatesAnAccountOnceAndCompletesProfiles() throws Exception {
        new RegisterTask(activity, callback).execute("register", "Lee", "lee@mail.example", "441234567890", "pw1234", "", "", "", "gb");
        await();
        JSONObject reply = new JSONObject((String) result);
        assertFalse(reply.getBoolean("error"));
        String id = reply.getJSONObject("user").getString("viewer_id");
        assertEquals("Lee", TestBackend.viewer(id).get("fname").getAsString());

        // phone taken, e-mail taken
        new RegisterTask(activity, callback).execute("register", "Lee", "other@mail.example", "441234567890", "x", "", "", "", "gb");
        await();
        assertTrue(new JSONObject((String) result).getBoolean("error"));
        new RegisterTask(activity, callback).execute("register", "Lee", "lee@mail.example", "449999999999", "x", "", "", "", "gb");
        await();
        assertTrue(new JSONObject((String) result).getString("msg").contains("email"));

        // the account's own phone and password complete the profile
        new RegisterTask(activity, callback).execute("register", "Lee Park", "", "441234567890", "pw1234", "Female", "02-02-1992", "Leeds", "-");
        await();
        assertFalse(new JSONObject((String) result).getBoolean("error"));
        assertEquals("Leeds", TestBackend.viewer(id).get("city").getAsString());
        assertEquals("02-02-1992", TestBackend.viewer(id).get("dob").getAsString());
    }
}
