/*
 * Loads one category's sub-category names and channels from AppConfig.subCategoryListUrl and hands
 * them to a ResultCallback. load starts a ChannelTask, and the task runs in three steps. Its
 * onPreExecute may show a blocking spinner. Its doInBackground POSTs the category id together with
 * the viewer id, the company id, and the stored country and city. Its onPostExecute turns the JSON
 * reply into two lists on the UI thread. Each channel's stream URL goes through
 * AppConfig.encryptBlowfish before it is set on the Channel. Network, parsing and encryption
 * failures reach the callback as null data tagged Error.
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

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Channel;

import tv.iteltv.R;

public class ChannelLoader {
    private Activity activity;
    private ResultCallback callback;
    /**
     * Set by load. categoryId is also passed to the task as its first parameter, and the task
     * reads its own copy from params.
     */
    private String categoryId, label;


    /**
     * Holds its own context and callback; load supplies the loader's activity and callback, so
     * they match the outer fields.
     */
    public class ChannelTask extends AsyncTask<String, Void, String> {
        public Context context;
        public ResultCallback callback;
        private ProgressDialog progressDialog;

        public ChannelTask(Context context_, ResultCallback res_) {
            this.context = context_;
            this.callback = res_;
        }

        protected void onPreExecute() {
            // Created before the request so it can cover the whole network call. It is
            // non-cancelable, so a back press does not dismiss it while loading.
            progressDialog = new ProgressDialog(context, R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Shown only when the context's class name contains MainActivityNew, compared in lower
            // case, so a name like mainactivitynew also matches. For other screens the dialog is
            // built but not shown, and the later dismiss calls still run.
            if(context != null && context.getClass().getName().toLowerCase().contains("MainActivityNew".toLowerCase())) {
                progressDialog.show();
            }
        }



        @Override
        protected String doInBackground(String... params) {

            // Triggers onProgressUpdate on the UI thread; here that method only calls the
            // superclass.
            publishProgress();

            String response = null;
            // params must hold at least two strings, the category id and then the call type, and
            // load supplies both.
            String categoryId = params[0];
            String callType = params[1];
            // Missing preferences fall back to empty strings, which are still sent as empty form
            // values.
            String loginId = PrefsHelper.getString(context, "loginIdKey", "");
            String userCountry = PrefsHelper.getString(context, "user_current_country","");
            String userCity = PrefsHelper.getString(context, "user_current_city","");


            try {
                // A malformed URL or an I/O error, including an error HTTP status surfacing from
                // getInputStream, leaves response null for onPostExecute.
                URL url = new URL(AppConfig.subCategoryListUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // Every name and value is URL-encoded.
                String data = URLEncoder.encode("categoryId", "UTF-8") + "=" + URLEncoder.encode(categoryId, "UTF-8") + "&" +
                        URLEncoder.encode("current_country", "UTF-8") + "=" + URLEncoder.encode(userCountry, "UTF-8") + "&" +
                        URLEncoder.encode("current_city", "UTF-8") + "=" + URLEncoder.encode(userCity, "UTF-8") + "&" +
                        URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8") + "&" +
                        URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(loginId, "UTF-8");

                // Closing the writer finishes the request body; getInputStream then sends the
                // request and blocks for the reply.
                writer.write(data);
                writer.flush();
                writer.close();
                os.close();

                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // Lines are concatenated without separators, which only drops whitespace between
                // JSON tokens.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();
                reader.close();
                in.close();
                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String result) {
            // Null means the request failed. The dialog is dismissed here because the cleanup at
            // the end of the method sits inside the parsing branch.
            if(result == null) {
                callback.onResult(null, "Error");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else {
                result = result.trim();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Every key read below is required; a single missing field throws
                    // JSONException, and the callback gets null data as on a failed request.
                    JSONArray subCategories = jsonObject.getJSONArray("sub_category");
                    // lists keeps a fixed order for the callback: index 0 holds the sub-category
                    // names and index 1 the channels.
                    ArrayList<String> subCategoryNames = new ArrayList<String>();
                    ArrayList<ArrayList<?>> lists = new ArrayList<>();
                    for(int i = 0; i < subCategories.length(); i++) {
                        JSONObject subCategory = subCategories.getJSONObject(i);
                        subCategoryNames.add(subCategory.getString("name"));
                    }
                    lists.add(subCategoryNames);

                    JSONArray channels = jsonObject.getJSONArray("channel");
                    ArrayList<Channel> contents = new ArrayList<>();
                    for(int i = 0; i < channels.length(); i++) {
                        JSONObject channelJson = channels.getJSONObject(i);
                        Channel channel = new Channel();
                        channel.setChannelName(channelJson.getString("channel_name"));
                        channel.setChannelType(channelJson.getString("channel_type"));
                        channel.setStreamType(channelJson.getString("stream_type"));
                        // The cipher key is the channel name in lower case with spaces turned into
                        // hyphens, e.g. Star Sports 1 gives star-sports-1. Only the encrypted form
                        // of url is set on the Channel, and a GeneralSecurityException here
                        // abandons the whole list.
                        channel.setEncryptedUrl(AppConfig.encryptBlowfish(channelJson.getString("channel_name").toLowerCase().replace(" ", "-"),
                                channelJson.getString("url")));
                        channel.setId(channelJson.getString("id"));
                        channel.setCategoryId(channelJson.getString("category_id"));
                        // The category name comes from the top level of the reply, so every
                        // channel in one response gets the same value.
                        channel.setCategoryName(jsonObject.getString("category"));
                        channel.setLogo(channelJson.getString("logo"));
                        channel.setTotalLikes(channelJson.getString("total_likes"));
                        channel.setTotalUnlike(channelJson.getString("total_unlike"));
                        channel.setTotalViews(channelJson.getString("total_views"));
                        channel.setIsLive(channelJson.getString("is_live"));
                        channel.setIsHd(channelJson.getString("is_hd"));
                        channel.setKind("Channel");
                        // Only the exact text 1 turns ads on; 0, an empty string or true all give
                        // false.
                        channel.setShowAd(channelJson.getString("showAd").equalsIgnoreCase("1"));
                        // Per-viewer state comes from the first element only. An empty array sets
                        // favorite, like status and unliked to 0.
                        JSONArray userData = channelJson.getJSONArray("user_data");
                        if(userData.length() > 0) {
                            channel.setFavorite(userData.getJSONObject(0).getString("favorite"));
                            channel.setLikeStatus(userData.getJSONObject(0).getString("like_status"));
                            channel.setUnliked(userData.getJSONObject(0).getString("unliked"));
                        } else {
                            channel.setFavorite("0");
                            channel.setLikeStatus("0");
                            channel.setUnliked("0");
                        }
                        // Every channel starts at position 0 with kind Channel, regardless of its
                        // place in the array.
                        channel.setPosition("0");
                        contents.add(channel);
                    }

                    lists.add(contents);
                    // Dismissed before the callback runs, so the spinner is gone when the caller
                    // updates its UI.
                    progressDialog.dismiss();
                    // The categories tag marks success; every error path uses Error with null
                    // data.
                    callback.onResult(lists, "categories");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parsing failures are reported the same way as network failures, so callers
                    // need only one error branch.
                    callback.onResult(null, "Error");
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                    callback.onResult(null, "Error");
                }
                // Runs after success and after both catch blocks, dismissing the dialog and
                // clearing the reference.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }



    /**
     * callType is turned into a string because the task takes only String parameters. loginId is
     * kept in label and not sent, since the task reads the viewer id from preferences.
     */
    public void load(String categId, String loginId, int callType) {
        categoryId = categId;
        label = loginId;

           // A new task for each call, as an AsyncTask can be executed only once.
           new ChannelTask(activity, callback)
                   .execute(categoryId, callType+"");
    }

    public ChannelLoader(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
