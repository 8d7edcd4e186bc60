/*
 * Posts an email or phone identifier to AppConfig.getPasswordUrl and returns the server's
 * "message" to the callback, showing a transparent spinner while the request runs.
 * sendViewerRequest starts ViewerRequestTask. Its doInBackground calls publishProgress first, so
 * onProgressUpdate builds and shows the dialog on the UI thread while the request goes out.
 * handleResult reports to the callback and then dismisses the dialog.
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralsavio.iteltv.helper.AppConfig;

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

import tv.iteltv.R;

public class ViewerRequester {

    private Activity activity;
    private ResultCallback callback;

    public ViewerRequester(Activity activity, ResultCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The given text is sent under the form key viewer_id. The callback must be non-null, because
     * handleResult calls it on every path.
     */
    public void sendViewerRequest(String email){

        ViewerRequestTask viewerRequestTask = new ViewerRequestTask(activity,callback);
        viewerRequestTask.execute(email);

    }


    public class ViewerRequestTask extends AsyncTask<String, Void, String> {

        public Context context;
        public ResultCallback callback;
        private ProgressDialog progressDialog;

        public ViewerRequestTask(Context context, ResultCallback callback){
            this.context = context;
            this.callback = callback;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Called before any network I/O, so the dialog is created and shown on the UI thread
            // as soon as the request starts.
            publishProgress();
            String email_phone = params[0];
            String url = AppConfig.getPasswordUrl;

            HttpURLConnection client = null;

            try {

                client = (HttpURLConnection) new URL(url).openConnection();
                client.setRequestMethod("POST");
                client.setDoOutput(true);

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                String dataToSend = URLEncoder.encode("viewer_id", "UTF-8") + "=" + URLEncoder.encode(email_phone, "UTF-8");
                dataToSend += "&"+URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8");


                writer.write(dataToSend);
                writer.flush();
                writer.close();
                os.close();


                InputStream is = client.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));

                String line = "";
                StringBuilder responseOutput = new StringBuilder();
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

            // A null return makes handleResult show the connection Toast and call back with null
            // data and a null label.
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // The dialog is built here rather than in onPreExecute. It is shown only if the
            // activity is not finishing, so no window is added to an activity that is closing.
            progressDialog = new ProgressDialog(context,R.style.MyTransparentDialog);
            progressDialog.setMessage("");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            if(!activity.isFinishing())
                progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);

        }

        protected void handleResult(String result){



            // A null reply comes from the network failure path, so the user sees a connection
            // error and the callback gets null for both arguments.
            if(result==null) {
                Toast.makeText(activity, "Error: Check your internet connection", Toast.LENGTH_LONG).show();
                callback.onResult(null,null);
            }
            else{
                result = result.trim();
                System.out.println(result);
                JSONObject json;
                try {
                    json = new JSONObject(result);

                    // A reply without a "message" string throws, and the callback then gets the
                    // fixed error text with "Error". Callers can tell the cases apart by the
                    // labels "Success" and "Error".
                    String message = json.getString("message");

                    callback.onResult(message, "Success");

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult("Error: something went wrong try again later.","Error");
                }


            }



            // The dialog is dismissed after the callback runs and only while the activity is
            // alive. The field is cleared so the same dialog is not dismissed twice.
            if (progressDialog != null && !activity.isFinishing()) {

                progressDialog.dismiss();
                progressDialog = null;
            }

        }
    }

}
