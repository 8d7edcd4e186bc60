/*
 * Reports a stream viewing record to the stream-points endpoint. reportStream adds company_id and
 * viewer_id to the caller's JSON and copies five fields out as strings. It then starts
 * StreamReportTask with those strings in a fixed order, and the task posts them as a URL-encoded
 * form and returns the body. handleResult only tries to parse that body, and nothing from the
 * reply reaches the callback.
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;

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

public class StreamReporter{



    private Activity activity;
    private ResultCallback callback;
    /**
     * Refers to the caller's own object; the put calls in reportStream change that object, so the
     * caller sees the added keys afterwards.
     */
    private JSONObject params;

    public StreamReporter(Activity activity, ResultCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The input must contain channel_id, ss_channel_id, stream_duration and logs_status. getString
     * converts non-string values, so a stream_duration of 120 is sent as "120".
     */
    public void reportStream(JSONObject params){

        this.params = params;
        String channelId = "";
        String ssChannelId = "";
        String streamDuration = "";
        String status = "";
        // Reads the id ProfileUpdater saves under "loginIdKey" when the user is not signed out, or
        // an empty string if none is stored.
        String viewerId = PrefsHelper.getString(activity, "loginIdKey", "");

        // Reads stop at the first missing key, and every later field stays "". For example, with
        // no stream_duration, channelId and ssChannelId are set while streamDuration and status
        // remain empty.
        try {

            this.params.put("company_id", AppConfig.companyId);
            this.params.put("viewer_id", viewerId);
            channelId = params.getString("channel_id");
            ssChannelId = params.getString("ss_channel_id");
            streamDuration = params.getString("stream_duration");
            status = params.getString("logs_status");



        } catch (JSONException e) {
            // fields not read yet stay empty
        }

        StreamReportTask streamReportTask = new StreamReportTask(activity,callback);
        // The argument order must match the indexes read in doInBackground: viewer, channel,
        // duration, status, then ss channel.
        streamReportTask.execute(viewerId, channelId, streamDuration, status, ssChannelId);


    }


    public class StreamReportTask extends AsyncTask<String, Void, String> {

        public Context context;
        public ResultCallback callback;
        private ProgressDialog progressDialog;

        public StreamReportTask(Context context, ResultCallback callback){
            this.context = context;
            this.callback = callback;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // onProgressUpdate here only calls super, so this shows nothing.
            publishProgress();

            String viewerId = params[0];
            String channelId = params[1];
            String streamDuration = params[2];
            String status = params[3];
            String ssChannelId = params[4];

            // Uses AppConfig.saveStreamPointsUrl, a separate endpoint from the apiUrl-based one in
            // ProfileUpdater.
            String url = AppConfig.saveStreamPointsUrl;

            HttpURLConnection client = null;

            try {

                client = (HttpURLConnection) new URL(url).openConnection();
                client.setRequestMethod("POST");
                client.setDoOutput(true);

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));


                // Body order is viewer_id, company_id, ss_channel_id, channel_id, stream_duration,
                // logs_status. For example, viewerId "7" and status "stop" start
                // "viewer_id=7&company_id=…" and end "&logs_status=stop".
                String dataToSend = URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(viewerId, "UTF-8");

                dataToSend += "&" + URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8");
                dataToSend += "&" + URLEncoder.encode("ss_channel_id", "UTF-8") + "=" + URLEncoder.encode(ssChannelId, "UTF-8");
                dataToSend += "&" + URLEncoder.encode("channel_id", "UTF-8") + "=" + URLEncoder.encode(channelId, "UTF-8");
                dataToSend += "&" + URLEncoder.encode("stream_duration", "UTF-8") + "=" + URLEncoder.encode(streamDuration, "UTF-8");
                dataToSend += "&" + URLEncoder.encode("logs_status", "UTF-8") + "=" + URLEncoder.encode(status, "UTF-8");


                writer.write(dataToSend);
                writer.flush();
                writer.close();
                os.close();


                InputStream is = client.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line = "";
                StringBuilder responseOutput = new StringBuilder();
                // Lines are appended without terminators, so the whole reply becomes a single
                // string.
                while ((line = br.readLine()) != null) {
                    responseOutput.append(line);
                }
                br.close();
                String result = responseOutput.toString();
                is.close();
                client.disconnect();
                return result;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached after a logged I/O or URL failure; handleResult does nothing at all for
            // null.
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);


        }

        /**
         * The reply is parsed only as a check that it is JSON. The parsed object is dropped, and a
         * parse failure is only printed.
         */
        protected void handleResult(String result){

            if(result!=null){
                result = result.trim();

                JSONObject json;
                try {
                    json = new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        }
    }





}
