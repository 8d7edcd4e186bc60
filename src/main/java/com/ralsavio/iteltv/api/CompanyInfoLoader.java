/*
 * Requests a company's extra information and hands the resulting JSON array to a ResultCallback.
 * loadCompanyInfo stores the token and company id on the loader and starts a new CompanyInfoTask.
 * The background step POSTs company_id, read from the loader field, and returns the reply text or
 * null. onPostExecute reports the "companyextrainfo" array tagged "companyInfo", reports null data
 * with a null tag after a parse failure, and on a null reply also shows a long toast.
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

public class CompanyInfoLoader {

    private Activity activity;
    private ResultCallback listener;
    /**
     * Read by the task's background step through the outer instance, so it must be set before the
     * task executes; loadCompanyInfo sets it first.
     */
    private String companyId;
    private String token;

    public CompanyInfoLoader(Activity activity, ResultCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadCompanyInfo(String token, String companyId) {
        this.token = token;
        this.companyId = companyId;
        CompanyInfoTask task = new CompanyInfoTask(activity, listener);
        // A new task is needed per call, since an AsyncTask can be executed only once.
        task.execute(token);
    }

    public class CompanyInfoTask extends AsyncTask<String, Void, String>{

        public Context context;
        public ResultCallback listener;
        private ProgressDialog progressDialog;

        public CompanyInfoTask(Context context, ResultCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg) {

            publishProgress();

            String token = arg[0];
            URL url;

            try {
                url = new URL(AppConfig.companyInfoUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter
                        (new OutputStreamWriter(os, "UTF-8"));
                // The body holds a single pair, company_id=<URL-encoded id>.
                String data = URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(companyId, "UTF-8");

                writer.write(data);

                writer.flush();
                writer.close();
                os.close();
                // For an HTTP error status, getInputStream throws IOException, and the method
                // returns null.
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
            // Reached after a caught exception; onPostExecute then shows the toast and reports
            // nulls.
            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread, which is why the toast can be shown here.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                result = result.trim();
                try
                {
                    JSONObject json = new JSONObject(result);
                    // "companyextrainfo" is required. Without it, JSONException is logged and the
                    // listener gets null data, as on a failed request.
                    JSONArray companyArray = json.getJSONArray("companyextrainfo");

                    // The array is passed through as it is, with no mapping to model objects.
                    listener.onResult(companyArray, "companyInfo");

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // Failures here use a null tag, unlike the "Error" tag in the channel loaders.
                    listener.onResult(null, null);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }else{
                // Uses the loader's Activity as the toast's context; the toast appears only when
                // no reply arrived, not after a parse failure.
                Toast.makeText(CompanyInfoLoader.this.activity, "Error: Check your internet connection", Toast.LENGTH_LONG).show();
                listener.onResult(null, null);
            }
        }

    }
}
