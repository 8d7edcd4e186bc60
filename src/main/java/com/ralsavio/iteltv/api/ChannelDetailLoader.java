/*
 * Fetches one channel's detail in the background and hands the parsed pieces to a ResultCallback
 * on the UI thread. loadDetail starts a new ChannelDetailTask for each call. The task's background
 * step POSTs a form-encoded body with the stored viewer id, the configured company id and the
 * channel id, and returns the whole reply or null. onPostExecute turns the JSON into a Channel, a
 * list of channels, the viewer object and four ad arrays, and passes them as one seven-item list
 * tagged "channeldetail".
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Channel;

/**
 * Loads Channel Detail
 * Object Params: channel_id
 */

public class ChannelDetailLoader {

    /**
     * Passed to each task as its Context, which the task uses to read the stored viewer id from
     * preferences.
     */
    private Activity activity;
    /**
     * Receives the parsed outcome: the seven-item list on success, or null with "Error" after a
     * parse or encryption failure.
     */
    private ResultCallback listener;

    public ChannelDetailLoader(Activity activity, ResultCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Passes the id to a new task, whose request body reads it from the task argument, so calls
     * on the same loader do not share it.
     */
    public void loadDetail(String channelId) {
        // A fresh task is needed each time because an AsyncTask instance can be executed only
        // once; executing the same instance again throws IllegalStateException.
        ChannelDetailTask task = new ChannelDetailTask(activity, listener);
        task.execute(channelId);
    }

    /**
     * Sends the request off the UI thread in doInBackground; parsing and the listener call happen
     * on the UI thread in onPostExecute. It keeps its own references to the context and listener
     * it was given.
     */
    public class ChannelDetailTask extends AsyncTask<String, Void, String>{

        public Context context;
        public ResultCallback listener;
        private ProgressDialog progressDialog;

        public ChannelDetailTask(Context context, ResultCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg) {
            // Schedules onProgressUpdate on the UI thread, which in this task only calls the
            // superclass.
            publishProgress();

            String channelId = arg[0];

            // Falls back to an empty string when no login id is stored, so the body then carries
            // "viewer_id=" with no value.
            String viewerId = PrefsHelper.getString(context, "loginIdKey", "");
            URL url;

            try {
                url = new URL(AppConfig.channelDetailUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // setDoOutput(true) must come before getOutputStream so that the POST can carry a
                // body.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter
                        (new OutputStreamWriter(os, "UTF-8"));
                // Each name and value is URL-encoded on its own and then joined with = and &; for
                // example, a channel id of "a b" is sent as channel_id=a+b.
                String data = URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(viewerId, "UTF-8") + "&"
                        + URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8") + "&"
                        + URLEncoder.encode("channel_id", "UTF-8") + "=" + URLEncoder.encode(channelId, "UTF-8");

                writer.write(data);

                // The body is flushed and closed before getInputStream, which completes the
                // request and waits for the reply.
                writer.flush();
                writer.close();
                os.close();
                // For an HTTP error status such as 404 or 500, getInputStream throws IOException,
                // so those cases also end in a catch below with a null result.
                InputStream inp = conn.getInputStream();

                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(inp, "UTF-8"));

                StringBuilder response = new StringBuilder();
                String line = null;
                // readLine strips line terminators, so the lines are joined with no separator;
                // JSON does not need whitespace between tokens, so the text still parses.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                reader.close();
                inp.close();
                conn.disconnect();


                return response.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // A caught failure yields null, and onPostExecute skips all parsing and callback work
            // for null.
            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread, so the listener is called there.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {

                // Trimming removes surrounding whitespace before the text check and the JSON
                // parse.
                result = result.trim();
                // These empty defaults are what the listener receives when the reply contains "no
                // data found": seven items, with a blank Channel, an empty list, an empty viewer
                // object and empty ad arrays.
                JSONObject viewer = new JSONObject();
                JSONArray channelAds = new JSONArray();
                JSONArray regionAds = new JSONArray();
                JSONArray subcategoryAds = new JSONArray();
                JSONArray cityAds = new JSONArray();
                try
                {
                    ArrayList<Object> returnList = new ArrayList<Object>();
                    ArrayList<Channel> allChannelList = new ArrayList<Channel>();
                    Channel channel = new Channel();

                    // A case-insensitive substring test over the whole reply, so the phrase
                    // anywhere in the body, even inside a field value, skips parsing.
                    if(!result.toLowerCase().contains("no data found")) {
                        JSONObject json = new JSONObject(result);

                        // getJSONArray and getJSONObject throw JSONException when a key is missing
                        // or has another type, so posts, viewer and the four ad arrays are
                        // required; channels is optional.
                        JSONArray posts = json.getJSONArray("posts");
                        viewer = json.getJSONObject("viewer");
                        channelAds = json.getJSONArray("channel_ads");
                        regionAds = json.getJSONArray("region_ads");
                        subcategoryAds = json.getJSONArray("subcategory_ads");
                        cityAds = json.getJSONArray("city_ads");
                        if (json.has("channels")) {
                            allChannelList = Channel.parseList(json.getJSONArray("channels"));
                        }
                        // every post is written into the same channel object
                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject post = posts.getJSONObject(i);

                            channel.setChannelName(post.getString("channel_name"));
                            channel.setChannelType(post.getString("channel_type"));
                            channel.setStreamType(post.getString("stream_type"));
                            // The key is the lower-cased channel name with spaces turned into
                            // hyphens; for example, "My Channel" gives "my-channel". A
                            // GeneralSecurityException here ends in the catch below.
                            byte[] encryptedUrl = AppConfig.encryptBlowfish((post.getString("channel_name").toLowerCase()).replace(" ", "-"), post.getString("url"));

                            channel.setEncryptedUrl(encryptedUrl);
                            channel.setId(post.getString("id"));
                            channel.setCategoryName(post.getString("category_name"));
                            channel.setCategoryId(post.getString("category_id"));
                            channel.setLogo(post.getString("logo"));
                            channel.setIsLive((post.getString("is_live")));
                            channel.setIsHd(post.getString("is_hd"));
                            // true only when the value is exactly "1"; any other string gives
                            // false.
                            channel.setShowAd(post.getString("showAd").equalsIgnoreCase("1"));
                            channel.setTotalLikes(post.getString("total_likes"));
                            channel.setTotalUnlike(post.getString("total_unlike"));
                            channel.setTotalViews(post.getString("total_views"));
                            channel.setKind("");
                            // stream_life_minutes is kept in extra, and the local fetch time is
                            // kept in tagline.
                            channel.setExtra(post.getString("stream_life_minutes"));
                            Calendar c = Calendar.getInstance();
                            // Calendar.getInstance uses the device clock and time zone; Locale.UK
                            // keeps English month abbreviations whatever the device locale is.
                            String fetchTime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.UK).format(c.getTime());
                            channel.setTagline(fetchTime);
                            JSONArray userData = post.getJSONArray("user_data");
                            // Only the first user_data entry is read. An empty array sets
                            // favorite, like status and unliked to "0".
                            if (userData.length() > 0) {
                                channel.setFavorite(userData.getJSONObject(0).getString("favorite"));
                                channel.setLikeStatus(userData.getJSONObject(0).getString("like_status"));
                                channel.setUnliked(userData.getJSONObject(0).getString("unliked"));
                            }else{
                                channel.setFavorite("0");
                                channel.setLikeStatus("0");
                                channel.setUnliked("0");
                            }

                            channel.setPosition("0");
                        }
                    }
                    // Index order of the list: 0 channel, 1 all channels, 2 viewer, 3 channel ads,
                    // 4 subcategory ads, 5 region ads, 6 city ads. Subcategory comes before region
                    // here, unlike the parse order above.
                    returnList.add(channel);
                    returnList.add(allChannelList);
                    returnList.add(viewer);
                    returnList.add(channelAds);
                    returnList.add(subcategoryAds);
                    returnList.add(regionAds);
                    returnList.add(cityAds);
                    listener.onResult(returnList, "channeldetail");

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    listener.onResult(null, "Error");
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                    listener.onResult(null, "Error");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

    }

}
