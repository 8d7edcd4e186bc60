package com.ralsavio.iteltv.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a form to one of the server's URLs off the UI thread, with the signed-in viewer's id and
 * the company id added, and hands the reply (null when the call failed) to {@link #handle} on the
 * UI thread. The execute arguments are the form's names and values, one after the other.
 */
public class FormPost extends AsyncTask<String, Void, String> {
    protected final Context context;
    private final String url;

    public FormPost(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected String doInBackground(String... fields) {
        try {
            StringBuilder form = new StringBuilder("viewer_id=")
                    .append(URLEncoder.encode(PrefsHelper.getString(context, "loginIdKey", ""), "UTF-8"))
                    .append("&company_id=").append(URLEncoder.encode(AppConfig.companyId, "UTF-8"));
            for (int i = 0; i + 1 < fields.length; i += 2) {
                form.append('&').append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            conn.disconnect();
            return response.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        handle(reply);
    }

    protected void handle(String reply) {
    }
}
