/*
 * Fetches the signed-in viewer's point balance from AppConfig.pointUrl and delivers it through a
 * ResultCallback. load starts a BalanceTask, which POSTs the stored login id and company id on a
 * background thread. On the UI thread the task then parses the JSON reply into a Metadata and,
 * unless the server reports the session as signed out, refreshes the cached profile fields in
 * PrefsHelper. The Activity given to the constructor serves as the task's context, the source of
 * the preference read, and the owner of toasts.
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Metadata;

import tv.iteltv.R;

public class BalanceLoader {
    private Activity activity;
    private ResultCallback callback;


    /**
     * Runs one balance request. Its callback field shadows the outer one, but load passes the same
     * object, so both refer to the same listener.
     */
    public class BalanceTask extends AsyncTask<String, Void, String> {
        public Context context;
        public ResultCallback callback;
        private ProgressDialog progressDialog;

        public BalanceTask(Context context_, ResultCallback res_) {
            this.context = context_;
            this.callback = res_;
        }

        protected void onPreExecute() {

        }



        @Override
        protected String doInBackground(String... params) {

            // Schedules onProgressUpdate on the UI thread, which is where the progress dialog is
            // built while this thread does the network call.
            publishProgress();

            String response = null;
            // Reads through the outer activity rather than the task's context, and falls back to
            // an empty id when none is stored.
            String loginId = PrefsHelper.getString(activity, "loginIdKey", "");


            try {
                // Any MalformedURLException or IOException below leaves response null, which
                // onPostExecute treats as a connection failure. HttpURLConnection also throws
                // IOException from getInputStream when the server answers with an error status.
                URL url = new URL(AppConfig.pointUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // Builds a form-encoded body, e.g. viewer_id=42&company_id=7 for those values.
                // URL-encoding each name and value keeps characters such as & or = inside an id
                // from splitting a pair.
                String data =URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(loginId, "UTF-8") + "&" +
                        URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8");

                // The body must be written and the stream closed before getInputStream, which
                // sends the request and waits for the reply.
                writer.write(data);
                writer.flush();
                writer.close();
                os.close();

                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // readLine strips line terminators, so a multi-line reply is joined with no
                // separators, which JSON parsing tolerates because line breaks between tokens are
                // only whitespace.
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
            // Configures a small spinner in the transparent dialog style; it is released by the
            // null-checked cleanup at the end of onPostExecute.
            progressDialog = new ProgressDialog(context, R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the request failed. The callback receives null data and a null
            // tag, so the caller can tell it apart from a UserBalance result.
            if(result == null) {
                Toast.makeText(activity, "Error: Check your internet connection", Toast.LENGTH_LONG).show();
                callback.onResult(null,null);
            } else {
                result = result.trim();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Read before the points loop, so a reply lacking user_data fails at once. Any
                    // JSONException skips the rest, including the callback, and only the dialog
                    // cleanup runs.
                    JSONObject user_data = jsonObject.getJSONObject("user_data");


                    JSONArray points = jsonObject.getJSONArray("user_info");
                    Metadata pointInfo = new Metadata();
                    // Every entry writes into the same Metadata, so with two entries the second
                    // entry's values are the ones reported. An empty array leaves pointInfo as
                    // newly constructed.
                    for(int i = 0; i < points.length(); i++) {
                        JSONObject point = points.getJSONObject(i);
                        pointInfo.setName(point.getString("point_id"));
                        pointInfo.setType(point.getString("point"));
                        pointInfo.setCode(point.getString("refferal_points"));
                        pointInfo.setValue(point.getString("total_points"));
                        pointInfo.setInfo(point.getString("topup_points"));
                    }

                    // Profile caching is skipped when logs_status equals signout in any letter
                    // case, e.g. SignOut. The balance is still delivered below in both cases.
                    if(!user_data.getString("logs_status").equalsIgnoreCase("signout")) {
                        String loginId = user_data.getString("viewer_id");
                        // Each field overwrites its preference key, so later PrefsHelper reads see
                        // the values from this reply.
                        PrefsHelper.putString(context, "loginIdKey", loginId);

                        String loginName = user_data.getString("fname");
                        PrefsHelper.putString(context, "loginNameKey", loginName);

                        String loginEmail = user_data.getString("email");
                        PrefsHelper.putString(context, "loginEmailKey", loginEmail);

                        String loginPhone = user_data.getString("phone_no");
                        PrefsHelper.putString(context, "loginPhoneKey", loginPhone);

                        String loginImage = user_data.getString("image");
                        PrefsHelper.putString(context, "loginImageKey", loginImage);

                        String loginDOB = user_data.getString("dob");
                        PrefsHelper.putString(context, "loginDOBKey", loginDOB);

                        String loginGender = user_data.getString("gender");
                        PrefsHelper.putString(context, "loginGenderKey", loginGender);

                        String loginEmailVerify = user_data.getString("email_verified");
                        PrefsHelper.putString(context, "loginEmailVerifyKey", loginEmailVerify);

                        String loginMobileVerify = user_data.getString("mobile_verified");
                        PrefsHelper.putString(context, "loginMobileVerifyKey", loginMobileVerify);

                        String loginRefferel = user_data.getString("referal_no");
                        PrefsHelper.putString(context, "loginRefferelKey", loginRefferel);

                    }
                    // The UserBalance tag lets a shared ResultCallback tell this result from other
                    // loaders' results.
                    callback.onResult(pointInfo, "UserBalance");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Placed after both branches so the dialog reference is released whether the request
            // failed, parsed, or threw a JSONException.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }



    public void load() {

        // Each call creates a new task, since an AsyncTask instance can execute only once. No
        // parameters are passed because the task takes everything it sends from preferences and
        // AppConfig.
        new BalanceTask(activity, callback)
                .execute();
    }

    public BalanceLoader(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
