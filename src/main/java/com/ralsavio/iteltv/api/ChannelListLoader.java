/*
 * Loads a category's channels of a given type, plus any ads, and passes them to a ResultCallback.
 * loadChannels stores the category and type on the loader and starts a new ChannelListTask. Its
 * background step POSTs viewer id, channel type, company id and category id and returns the raw
 * reply. onProgressUpdate builds a progress dialog while the request runs. onPostExecute parses
 * the posts into Channel objects and the Ads array into Advertisement objects, then reports a
 * two-item list tagged "channels", or null with "Error".
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import tv.iteltv.R;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Advertisement;
import com.ralsavio.iteltv.model.Channel;

/**
 * Load Channel List
 * Object Params:
 * categoryId, channelType
 */

public class ChannelListLoader {

    private Activity activity;
    private ResultCallback listener;

    /**
     * channelType is read from this field by the task's background step, not from the task
     * arguments, so a second loadChannels call before that step runs changes the type the first
     * request sends.
     */
    private String categoryId, channelType;

    public ChannelListLoader(Activity activity, ResultCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadChannels(String categoryId, String channelType, int status) {
        this.categoryId = categoryId;
        this.channelType = channelType;
        ChannelListTask task = new ChannelListTask(activity, listener);
        // The int status is turned into a String with +"" to fit the task's String varargs; for
        // example, 2 becomes "2".
        task.execute(categoryId, status+"");
    }

    /**
     * Its background step sends the request; onProgressUpdate and onPostExecute run on the UI
     * thread.
     */
    public class ChannelListTask extends AsyncTask<String, Void, String>{

        public Context context;
        public ResultCallback listener;
        private ProgressDialog progressDialog;

        public ChannelListTask(Context context, ResultCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg) {

            // Triggers onProgressUpdate on the UI thread, which is where the progress dialog is
            // built.
            publishProgress();

            String categoryId = arg[0];
            String status = arg[1];

            // An empty default is used when no login id is stored, so viewer_id is sent with no
            // value.
            String viewerId = PrefsHelper.getString(context, "loginIdKey", "");
            URL url;

            try {
                url = new URL(AppConfig.channelListUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter
                        (new OutputStreamWriter(os, "UTF-8"));
                // categoryId comes from the task argument and channelType from the loader field;
                // each value is URL-encoded on its own, so a space becomes +.
                String data = URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(viewerId, "UTF-8") + "&"
                        + URLEncoder.encode("channelType", "UTF-8") + "=" + URLEncoder.encode(channelType, "UTF-8") + "&"
                        + URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8") + "&"
                        + URLEncoder.encode("category_id", "UTF-8") + "=" + URLEncoder.encode(categoryId, "UTF-8");

                writer.write(data);

                writer.flush();
                writer.close();
                os.close();
                // An HTTP error status makes getInputStream throw IOException, which ends in the
                // catch below.
                InputStream inp = conn.getInputStream();

                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(inp, "UTF-8"));

                StringBuilder response = new StringBuilder();
                String line = null;
                // The lines are joined without their line breaks, which JSON parsing does not
                // need.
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
            // Reached only after a logged exception. The listener then gets null data.
            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Built here because onProgressUpdate runs on the UI thread. The window background is
            // set to transparent, and the dialog is made non-cancelable, so the back key does not
            // dismiss it.
            progressDialog = new ProgressDialog(context, R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            if (context != null && context.getClass().getName().toLowerCase().contains("MainActivityNew")) {
                progressDialog.show();
            }
        }



        /**
         * Runs on the UI thread and reports exactly once per task: a list, or null with "Error".
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                result = result.trim();
                try
                {
                    // Stays empty when the reply contains "no data found", so in that case the
                    // listener gets an empty list rather than two items.
                    ArrayList<ArrayList> returnList = new ArrayList<ArrayList>();
                    ArrayList<Channel> channelList = new ArrayList<Channel>();
                    ArrayList<Advertisement> adList = new ArrayList<Advertisement>();
                    // A case-insensitive match anywhere in the trimmed reply skips parsing.
                    if(!result.toLowerCase().contains("no data found")) {
                        JSONObject json = new JSONObject(result);

                        // posts is required and a missing key throws JSONException; Ads is
                        // optional, and adList stays empty without it.
                        JSONArray jsonArray = json.getJSONArray("posts");
                        if(json.has("Ads")) {
                            adList = Advertisement.fromJsonArray(json.getJSONArray("Ads"));
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject post = jsonArray.getJSONObject(i);
                            Channel channel = new Channel();
                            channel.setChannelName(post.getString("channel_name"));
                            channel.setChannelType(post.getString("channel_type"));
                            channel.setStreamType(post.getString("stream_type"));
                            // The encryption key is the lower-cased channel name with spaces
                            // replaced by hyphens; "Sport One" gives "sport-one".
                            byte[] encryptedUrl = AppConfig.encryptBlowfish((post.getString("channel_name").toLowerCase()).replace(" ", "-"), post.getString("url"));

                            channel.setEncryptedUrl(encryptedUrl);
                            channel.setId(post.getString("id"));
                            channel.setCategoryName(post.getString("category_name"));
                            channel.setCategoryId(post.getString("category_id"));
                            channel.setLogo(post.getString("logo"));
                            channel.setIsLive((post.getString("is_live")));
                            channel.setIsHd(post.getString("is_hd"));
                            channel.setTotalLikes(post.getString("total_likes"));
                            channel.setTotalUnlike(post.getString("total_unlike"));
                            channel.setTotalViews(post.getString("total_views"));
                            channel.setKind("Channel");
                            channel.setShowAd(post.getString("showAd").equalsIgnoreCase("1"));

                            JSONArray innerArray = post.getJSONArray("user_data");

                            // Only the first user_data entry counts; an empty array defaults
                            // favorite, like status and unliked to "0".
                            if (innerArray.length() > 0) {

                                channel.setFavorite(innerArray.getJSONObject(0).getString("favorite"));
                                channel.setLikeStatus(innerArray.getJSONObject(0).getString("like_status"));
                                channel.setUnliked(innerArray.getJSONObject(0).getString("unliked"));
                            }else{
                                channel.setFavorite("0");
                                channel.setLikeStatus("0");
                                channel.setUnliked("0");
                            }

                            channel.setPosition("0");
                            channelList.add(channel);
                        }

                        // Index 0 holds the channels and index 1 the ads.
                        returnList.add(channelList);
                        returnList.add(adList);
                    }

                    // Called for both a parsed reply and a "no data found" reply; only the list
                    // size tells the two apart.
                    listener.onResult(returnList, "channels");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    listener.onResult(null, "Error");
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                    listener.onResult(null, "Error");
                }

                // Reached only when a reply was received, after either outcome of parsing;
                // clearing the field keeps dismiss from running twice.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else {
                // A failed request reports the same null data and "Error" tag as a parse failure.
                listener.onResult(null, "Error");
            }
        }

    }
}
