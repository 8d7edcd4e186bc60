/*
 * Submits a point top-up request to AppConfig.topupRequestUrl and reports the resulting balance.
 * request starts a TopupTask with the point amount, mobile operator and package type. The task
 * POSTs them with the stored viewer id and company id and shows a spinner from onProgressUpdate
 * while it waits. On the UI thread it then either passes an updated Metadata to the ResultCallback
 * or shows the server's message in a toast. The Activity from the constructor is used for
 * preferences, toasts and the finishing check.
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.Metadata;

import tv.iteltv.R;

public class TopupRequestTask {
    private Activity activity;
    private ResultCallback callback;

    /**
     * Its callback field is filled from the outer one by request, so both point to the same
     * listener.
     */
    public class TopupTask extends AsyncTask<String, Void, String> {
        public Context context;
        public ResultCallback callback;
        private ProgressDialog progressDialog;

        public TopupTask(Context context_, ResultCallback res_) {
            this.context = context_;
            this.callback = res_;
        }

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Schedules onProgressUpdate on the UI thread, where the dialog is created and shown
            // while this thread does the network call.
            publishProgress();

            String response = null;
            // Parameter order must match request: point, mobile operator, package type. Fewer than
            // three values throws ArrayIndexOutOfBoundsException.
            String point = params[0];
            String mobileOperator = params[1];
            String packageType = params[2];
            String loginId = PrefsHelper.getString(activity, "loginIdKey", "");

            try {
                // Any malformed URL or I/O failure, including an HTTP error status raised by
                // getInputStream, leaves response null.
                URL url = new URL(AppConfig.topupRequestUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // Form-encoded body, e.g. viewer_id=42&company_id=7&point=100 followed by the
                // operator and package pairs, with each name and value URL-encoded.
                String data =URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(loginId, "UTF-8") + "&" +
                        URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8") + "&" +
                        URLEncoder.encode("point", "UTF-8") + "=" + URLEncoder.encode(point, "UTF-8") + "&" +
                        URLEncoder.encode("mobile_operator", "UTF-8") + "=" + URLEncoder.encode(mobileOperator, "UTF-8") + "&" +
                        URLEncoder.encode("package_type", "UTF-8") + "=" + URLEncoder.encode(packageType, "UTF-8");

                writer.write(data);
                writer.flush();
                writer.close();
                os.close();

                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = "";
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
            progressDialog = new ProgressDialog(context, R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Showing a dialog for a finishing Activity can throw a window error, so the dialog is
            // not shown in that case; it is still dismissed at the end.
            if(!activity.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure the task shows a toast and calls back with null data and a null tag, so
            // the caller can stop waiting.
            if(result == null) {
                Toast.makeText(activity, "Error: Check your internet connection", Toast.LENGTH_LONG).show();
                callback.onResult(null,null);
            } else {
                result = result.trim();
                try {
                    // Any reply whose text contains message in any letter case, anywhere including
                    // inside a value, is treated as a server notice. For example,
                    // {"message":"..."} toasts that text, and the callback is not called on this
                    // path.
                    if(!result.toLowerCase().contains("message")) {
                        JSONObject jsonObjectTemp = new JSONObject(result);
                        // Unlike the balance reply, user_info here is a single object rather than
                        // an array, and each missing key throws JSONException.
                        JSONObject jsonObject = jsonObjectTemp.getJSONObject("user_info");


                        Metadata pointInfo = new Metadata();
                        pointInfo.setName(jsonObject.getString("point_id"));
                        pointInfo.setType(jsonObject.getString("point"));
                        pointInfo.setCode(jsonObject.getString("refferal_points"));
                        pointInfo.setValue(jsonObject.getString("total_points"));
                        pointInfo.setInfo(jsonObject.getString("topup_points"));
                        // Uses the same UserBalance tag as balance replies, so one handler can
                        // refresh the display from either.
                        callback.onResult(pointInfo, "UserBalance");
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A malformed reply shows a generic toast. The callback is not invoked, and
                    // the dialog is still released below.
                    e.printStackTrace();
                    Toast.makeText(activity, "Error: Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
            // Reached on every path, so the spinner does not outlive the task.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }



    public void request(String point, String mobile,  String pack) {

        // A fresh task per request, since an AsyncTask runs once; the argument order fixes how
        // doInBackground reads params.
        new TopupTask(activity, callback)
                .execute(point, mobile, pack);
    }

    public TopupRequestTask(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
