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
 * category_id, channelType
 */

public class ChannelListLoader {

    private Activity activity;
    private ResultCallback listener;

    private String categoryId, channelType;

    public ChannelListLoader(Activity activity, ResultCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * status is passed to the task as a string in the second slot. channelType is read from this
     * field, not from the task arguments.
     */
    public void loadChannels(String categoryId, String channelType, int status) {
        this.categoryId = categoryId;
        this.channelType = channelType;
        ChannelListTask task = new ChannelListTask(activity, listener);
        task.execute(categoryId, status+"");
    }

    /**
     * Posts viewer, channel type, company and category to the channel list endpoint and returns
     * the channels plus ads under the tag "channels".
     */
    public class ChannelListTask extends AsyncTask<String, Void, String>{

        public Context context;
        public ResultCallback listener;
        private ProgressDialog progressDialog;

        public ChannelListTask(Context c, ResultCallback listener) {
            this.context = c;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg) {

            publishProgress();

            String category_id = arg[0];
            // The second argument is required. Calling execute with one argument throws
            // ArrayIndexOutOfBoundsException.
            String status = arg[1];

            String prefsKey = "loginIdKey";
            String viewer_id = PrefsHelper.getString(context, prefsKey, "");
            String URL = AppConfig.channelListUrl;
            URL url;

            try {
                url = new URL(URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter
                        (new OutputStreamWriter(os, "UTF-8"));
                // URLEncoder.encode throws NullPointerException on null, so channelType must be
                // set through loadChannels first.
                String data = URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(viewer_id, "UTF-8") + "&"
                        + URLEncoder.encode("channelType", "UTF-8") + "=" + URLEncoder.encode(channelType, "UTF-8") + "&"
                        + URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8") + "&"
                        + URLEncoder.encode("category_id", "UTF-8") + "=" + URLEncoder.encode(category_id, "UTF-8");

                writer.write(data);

                writer.flush();
                writer.close();
                os.close();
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
            // Reached only after a logged exception. The listener then gets null data.
            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // The dialog is built on the UI thread from the publishProgress call at the start of
            // doInBackground. It is shown only when the context's class name passes the check
            // below.
            progressDialog = new ProgressDialog(context, R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The class name is lowercased before it is compared against this mixed-case string.
            if (context != null && context.getClass().getName().toLowerCase().contains("MainActivityNew")) {
                progressDialog.show();
            }
        }



        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                result = result.trim();
                try
                {
                    // When the response says "no data found", this list reaches the listener
                    // empty, not holding two empty lists. Callers must check its size before
                    // indexing.
                    ArrayList<ArrayList> returnList = new ArrayList<ArrayList>();
                    ArrayList<Channel> channelList = new ArrayList<Channel>();
                    ArrayList<Advertisement> adList = new ArrayList<Advertisement>();
                    if(!result.toLowerCase().contains("no data found")) {
                        JSONObject jObject = new JSONObject(result);

                        JSONArray jsonArray = jObject.getJSONArray("posts");
                        // "Ads" is optional and the match is case-sensitive. When it is absent,
                        // the ad list stays empty.
                        if(jObject.has("Ads")) {
                            adList = Advertisement.fromJsonArray(jObject.getJSONArray("Ads"));
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Channel chl = new Channel();
                            chl.setChannelName(jsonObject1.getString("channel_name"));
                            chl.setChannelType(jsonObject1.getString("channel_type"));
                            chl.setStreamType(jsonObject1.getString("stream_type"));
                            // The encryption key is the lowercased channel name with spaces turned
                            // into hyphens. For example, "BBC One" gives the key "bbc-one".
                            byte[] encryptedUrl = AppConfig.encryptBlowfish((jsonObject1.getString("channel_name").toLowerCase()).replace(" ", "-"), jsonObject1.getString("url"));

                            chl.setEncryptedUrl(encryptedUrl);
                            chl.setId(jsonObject1.getString("id"));
                            chl.setCategoryName(jsonObject1.getString("category_name"));
                            chl.setCategoryId(jsonObject1.getString("category_id"));
                            chl.setLogo(jsonObject1.getString("logo"));
                            chl.setIsLive((jsonObject1.getString("is_live")));
                            chl.setIsHd(jsonObject1.getString("is_hd"));
                            chl.setTotalLikes(jsonObject1.getString("total_likes"));
                            chl.setTotalUnlike(jsonObject1.getString("total_unlike"));
                            chl.setTotalViews(jsonObject1.getString("total_views"));
                            chl.setKind("Channel");
                            chl.setShowAd(jsonObject1.getString("showAd").equalsIgnoreCase("1"));

                            JSONArray innerArray = jsonObject1.getJSONArray("user_data");

                            // A viewer with no user_data gets "0" for favourite, like and unlike.
                            if (innerArray.length() > 0) {

                                chl.setFavorite(innerArray.getJSONObject(0).getString("favorite"));
                                chl.setLikeStatus(innerArray.getJSONObject(0).getString("like_status"));
                                chl.setUnliked(innerArray.getJSONObject(0).getString("unliked"));
                            }else{
                                chl.setFavorite("0");
                                chl.setLikeStatus("0");
                                chl.setUnliked("0");
                            }

                            chl.setPosition("0");
                            channelList.add(chl);
                        }

                        // Index 0 holds the channels and index 1 holds the ads.
                        returnList.add(channelList);
                        returnList.add(adList);
                    }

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

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else {
                listener.onResult(null, "Error");
            }
        }

    }
}
