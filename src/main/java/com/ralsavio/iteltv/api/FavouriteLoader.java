/*
 * Fetches the viewer's favourite channels for a category and reports them in the same two-item
 * shape used for channel lists. loadFavourites starts a new FavouriteTask with the category id.
 * The background step POSTs viewer id, company id and category id and returns the reply text or
 * null. onPostExecute builds one Channel for each entry of the optional "favourite" array, appends
 * an empty advertisement list, and calls the listener with the tag "channels", or with nulls on
 * any failure.
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Advertisement;
import com.ralsavio.iteltv.model.Channel;

public class FavouriteLoader {

    private Activity activity;
    private ResultCallback listener;
    private String categoryId;

    public FavouriteLoader(Activity activity, ResultCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadFavourites(String categoryId) {
        this.categoryId = categoryId;
        FavouriteTask task = new FavouriteTask(activity, listener);
        // The category id reaches the task as its only argument; a new task is needed per call,
        // since an AsyncTask runs only once.
        task.execute(categoryId);
    }

    public class FavouriteTask extends AsyncTask<String, Void, String>{

        public Context context;
        public ResultCallback listener;
        private ProgressDialog progressDialog;
        AlertDialog dialog;

        public FavouriteTask(Context context, ResultCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the request, so creating the dialog here
            // is allowed.
            dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle("Categories Results");
        }

        @Override
        protected String doInBackground(String... arg) {

            // Schedules onProgressUpdate on the UI thread, which here only calls the superclass.
            publishProgress();

            String categoryId = arg[0];

            // With no stored login id, viewer_id is sent empty.
            String viewerId = PrefsHelper.getString(context, "loginIdKey", "");
            URL url;

            try {
                url = new URL(AppConfig.favouriteChannelsUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter
                        (new OutputStreamWriter(os, "UTF-8"));
                // The three pairs are URL-encoded separately and joined with &; for example, a
                // category id of "7" is sent as category_id=7.
                String data = URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(viewerId, "UTF-8") + "&"
                        + URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8") + "&"
                        + URLEncoder.encode("category_id", "UTF-8") + "=" + URLEncoder.encode(categoryId, "UTF-8");

                writer.write(data);

                writer.flush();
                writer.close();
                os.close();
                // An HTTP error status makes getInputStream throw IOException, which leads to a
                // null return.
                InputStream inp = conn.getInputStream();

                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(inp, "UTF-8"));

                StringBuilder response = new StringBuilder();
                String line = null;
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
            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed request reports null data and a null tag, and only when a listener is set.
            if (result == null) {
                if (listener != null) {
                    listener.onResult(null, null);
                }
            } else {
                result = result.trim();
                try
                {

                    ArrayList<ArrayList> returnList = new ArrayList<ArrayList>();
                    // Unlike the other loaders, there is no "no data found" check. A non-JSON body
                    // throws JSONException, and the listener gets null data.
                    JSONObject json = new JSONObject(result);
                    // Defaults to an empty array, so a reply without "favourite" gives an empty
                    // channel list rather than an error.
                    JSONArray jsonArray = new JSONArray();
                    if(json.has("favourite")) {
                        jsonArray = json.getJSONArray("favourite");
                    }
                    ArrayList<Channel> channelList = new ArrayList<Channel>();
                    // Favourite, like and unlike status come straight from each entry here, not
                    // from a user_data array as in the channel list; a missing key throws
                    // JSONException.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject post = jsonArray.getJSONObject(i);
                        Channel channel = new Channel();
                        channel.setChannelName(post.getString("channel_name"));
                        channel.setChannelType(post.getString("channel_type"));
                        channel.setStreamType(post.getString("stream_type"));
                        // The key is the lower-cased channel name with spaces turned into hyphens;
                        // "News 24" gives "news-24".
                        byte[] encryptedUrl = AppConfig.encryptBlowfish((post.getString("channel_name").toLowerCase()).replace(" ", "-"), post.getString("url"));

                        channel.setEncryptedUrl(encryptedUrl);
                        channel.setId(post.getString("id"));
                        channel.setCategoryId(post.getString("category_id"));
                        channel.setCategoryName(post.getString("category_name"));
                        channel.setIsLive((post.getString("is_live")));
                        channel.setIsHd(post.getString("is_hd"));
                        channel.setTotalLikes(post.getString("total_likes"));
                        channel.setTotalUnlike(post.getString("total_unlike"));
                        channel.setTotalViews(post.getString("total_views"));
                        channel.setLogo(post.getString("logo"));
                        channel.setFavorite(post.getString("favorite"));
                        channel.setLikeStatus(post.getString("like_status"));
                        channel.setUnliked(post.getString("unliked"));
                        channel.setKind("Channel");
                        channel.setShowAd(post.getString("showAd").equalsIgnoreCase("1"));
                        channelList.add(channel);
                    }
                    returnList.add(channelList);
                    // An empty ad list keeps the two-item shape, with channels at index 0 and ads
                    // at index 1, that ChannelListLoader also reports under the tag "channels".
                    returnList.add(new ArrayList<Advertisement>());
                    listener.onResult(returnList, "channels");

                }
                catch (JSONException e)
                {
                    // A parse or encryption failure anywhere in the loop drops the whole list and
                    // reports nulls.
                    e.printStackTrace();
                    if (listener != null) listener.onResult(null, null);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onResult(null, null);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }



    }
}
