/*
 * Sends a profile update to the API and stores the server's reply in shared preferences.
 * updateProfile keeps the three lists and starts the inner AsyncTask with them as phones, keys,
 * values. doInBackground builds a URL-encoded form from the first phone, the key/value pairs and
 * device and network details, posts it, and returns the raw body or null. onPostExecute hands that
 * body to handleResult on the UI thread, which saves message texts and, unless the user is signed
 * out, login fields, then reports to the callback. The inner task reads preferences and package
 * info through the outer activity.
 */
package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.NetworkStatus;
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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// This file contains 2 classes
// ProfileUpdater to call ProfileUpdateTask
// and ProfileUpdateTask
//
public class ProfileUpdater {

    /**
     * Also passed to the task as its Context, so preference writes in handleResult and reads in
     * doInBackground use the same activity.
     */
    private Activity activity;
    private ResultCallback callback;
    /**
     * keys, values and phones hold the lists from the latest updateProfile call; a later call
     * replaces them while an earlier task keeps its own references.
     */
    private ArrayList<String> keys;
    private ArrayList<String> values;
    private ArrayList<String> phones;

    public ProfileUpdater(Activity activity, ResultCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Each call starts a new task. value must be parallel to key, and have at least as many
     * entries, because entry i of value is sent as the value of entry i of key. Only the first
     * entry of phoneRec is used.
     */
    public void updateProfile(ArrayList<String> phoneRec, ArrayList<String> key, ArrayList<String> value){

        keys = key;
        values = value;
        phones = phoneRec;
        ProfileUpdateTask profileUpdateTask = new ProfileUpdateTask(activity,callback);
        // The argument order sets the indexes read in doInBackground: params[0] is phones,
        // params[1] keys and params[2] values.
        profileUpdateTask.execute(phones,keys,values);

    }


    /**
     * The class is non-static, so it reaches the outer activity for preferences and package info
     * while using its own context field for NetworkStatus and writes.
     */
    public class ProfileUpdateTask extends AsyncTask<ArrayList<String>, Void, String> {

        public Context context;
        public ResultCallback callback;
        private ProgressDialog progressDialog;
        /**
         * Holds the last parsed error reply; it is set only in the non-success branch of
         * handleResult.
         */
        JSONObject errorJson;

        public ProfileUpdateTask(Context context, ResultCallback callback){
            this.context = context;
            this.callback = callback;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(ArrayList<String>... params) {

            // Called with no values; onProgressUpdate here only delegates to super, so nothing is
            // shown.
            publishProgress();

            // A null return goes to handleResult, which reports null data with "error" to the
            // callback.
            if(params.length==0)return null;

            ArrayList<String> allNumber = params[0];
            ArrayList<String> allKeys = params[1];
            ArrayList<String> allValues = params[2];




            String url ;
            HttpURLConnection client = null;
            // Push token saved under "push_token". It defaults to an empty string, which is still
            // sent as device_token.
            String device_token_str = PrefsHelper.getString(activity, "push_token", "");


            url = AppConfig.apiUrl+"ProfileUpdate";


            String appVersion="";
            String operatorName="";
            String connectionName="";
            // Looks up this app's own package for versionName. On NameNotFoundException the task
            // returns null before any network call, so no request is made.
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = info.versionName;

                operatorName = NetworkStatus.getInstance(context).getOperatorName();
                connectionName = NetworkStatus.getInstance(context).getNetworkTypeName();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }

            try {

                // With doOutput set, getOutputStream below makes this a POST whose body is the
                // form built next.
                client = (HttpURLConnection) new URL(url).openConnection();
                client.setRequestMethod("POST");
                client.setDoOutput(true);

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // Example: phone list ["P"], keys ["fname","gender"], values ["A B","m"] give
                // "phone=P&fname=A+B&gender=m", because URLEncoder turns the space into "+".
                String dataToSend = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(allNumber.get(0), "UTF-8");


                for(int i=0;i<allKeys.size();i++){
                    dataToSend+="&"+URLEncoder.encode(allKeys.get(i),"UTF-8")
                            +"="+ URLEncoder.encode(allValues.get(i),"UTF-8");
                }

                // The fixed fields always follow the caller's pairs. If a caller key matches one
                // of these names, both copies are sent.
                dataToSend += "&"+URLEncoder.encode("network_provider", "UTF-8") + "=" + URLEncoder.encode(operatorName, "UTF-8");
                dataToSend += "&"+URLEncoder.encode("current_connection", "UTF-8") + "=" + URLEncoder.encode(connectionName, "UTF-8");
                dataToSend += "&"+URLEncoder.encode("appversion", "UTF-8") + "=" + URLEncoder.encode(appVersion, "UTF-8");
                dataToSend += "&"+URLEncoder.encode("device_token", "UTF-8") + "=" + URLEncoder.encode(device_token_str, "UTF-8");
                dataToSend += "&"+URLEncoder.encode("company_id", "UTF-8") + "=" + URLEncoder.encode(AppConfig.companyId, "UTF-8");

                // Closing the writer also closes os, so the later os.close() is a second close of
                // the same stream.
                writer.write(dataToSend);
                writer.flush();
                writer.close();
                os.close();


                InputStream is = client.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));

                String line = "";
                StringBuilder responseOutput = new StringBuilder();
                // readLine drops line terminators, so a reply spread over several lines is joined
                // into one string without separators.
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

            // Reached on any I/O failure, including non-2xx statuses where getInputStream throws.
            // The connection is not disconnected on this path; the caller gets null data.
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is why handleResult can show a Toast and
            // call the callback directly.
            handleResult(result);

        }

        /**
         * Success is detected by the substring "true" anywhere in the reply, not by a parsed
         * field. Any other non-null reply is parsed for an error "message". A null reply reaches
         * the callback as null data with "error".
         */
        protected void handleResult(String result){
            if(result!=null){
                // The reply is trimmed before the "true" check and before JSON parsing, so
                // surrounding whitespace or newlines do not break either.
                result = result.trim();

                if(result!=null&&result.contains("true")){


                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        // Expects {"info":{"user_info":{...},"messages":{...}}}. A missing object
                        // or key throws JSONException, which is caught below and reported as null
                        // with "error". Preferences written before the failing key stay written.
                        JSONObject userInfo = json.getJSONObject("info").getJSONObject("user_info");
                        JSONObject msgObj = json.getJSONObject("info").getJSONObject("messages");

                        String referralMessage = msgObj.getString("reffer_messege");
                        String watchMessage = msgObj.getString("watch_message");
                        String listenMessage = msgObj.getString("listen_message");
                        String inviteScreenMsg = msgObj.getString("invite_screen_message");
                        String profileAlertFrequency = msgObj.getString("profile_completion_alert_frequency");
                        String globalRefferMsg = msgObj.getString("global_refer_message");
                        String globalWatchMsg = msgObj.getString("global_watch_message");
                        String globalListenMsg = msgObj.getString("global_listen_message");





                        // The local message texts are saved first and may be replaced a few lines
                        // below.
                        PrefsHelper.putString(context, "reffer_message", referralMessage);
                        PrefsHelper.putString(context, "watch_message", watchMessage);
                        PrefsHelper.putString(context, "listen_message", listenMessage);
                        PrefsHelper.putString(context, "profile_completion_alert_frequency", profileAlertFrequency);

                        // Ads Frequency
                        String ads_frequency = msgObj.getString("ads_frequency");
                        // The server's "ads_frequency" value is stored under the preference key
                        // "ad_frequency".
                        PrefsHelper.putString(context, "ad_frequency", ads_frequency);

                        // If phone_no does not start with "92", the global texts overwrite the
                        // three messages just saved. For example, "9230…" keeps the local texts
                        // and "4470…" gets the global ones.
                        if(!userInfo.getString("phone_no").startsWith("92")){
                            PrefsHelper.putString(context, "reffer_message", globalRefferMsg);
                            PrefsHelper.putString(context, "watch_message", globalWatchMsg);
                            PrefsHelper.putString(context, "listen_message", globalListenMsg);
                        }



                        // Saved for every successful reply, whatever the phone prefix.
                        PrefsHelper.putString(context, "invite_screen_message", inviteScreenMsg);






                        // The login fields are skipped only when logs_status equals "signout" in
                        // any letter case. Otherwise every login key is overwritten from
                        // user_info, and a missing field stops the rest with a JSONException.
                        if(!userInfo.getString("logs_status").equalsIgnoreCase("signout")){
                            String viewerId = userInfo.getString("viewer_id");
                            PrefsHelper.putString(context, "loginIdKey", viewerId);
                            String fName = userInfo.getString("fname");
                            PrefsHelper.putString(context, "loginNameKey", fName);
                            String email = userInfo.getString("email");
                            PrefsHelper.putString(context, "loginEmailKey", email);
                            String phone = userInfo.getString("phone_no");
                            PrefsHelper.putString(context, "loginPhoneKey", phone);
                            String image = userInfo.getString("image");
                            PrefsHelper.putString(context, "loginImageKey", image);
                            String dob = userInfo.getString("dob");
                            PrefsHelper.putString(context, "loginDOBKey", dob);
                            String gender = userInfo.getString("gender");
                            PrefsHelper.putString(context, "loginGenderKey", gender);
                            String emailVerify = userInfo.getString("email_verified");
                            PrefsHelper.putString(context, "loginEmailVerifyKey", emailVerify);
                            String mobileVerify = userInfo.getString("mobile_verified");
                            PrefsHelper.putString(context, "loginMobileVerifyKey", mobileVerify);
                            String referral = userInfo.getString("referal_no");
                            PrefsHelper.putString(context, "loginRefferelKey", referral);
                            String country = userInfo.getString("registration_country");
                            PrefsHelper.putString(context, "loginCountry", country);

                        }



                        // With a null callback, the reply is saved to preferences but nothing is
                        // reported. An isVerificationMailSent of false yields a message string
                        // with "email error". If that flag is true or absent, the result is
                        // userInfo with "updated".
                        if(callback!=null)
                            if (json.getJSONObject("info").has("isVerificationMailSent")){
                                if (json.getJSONObject("info").getBoolean("isVerificationMailSent")){
                                    callback.onResult(userInfo,"updated");
                                }
                                else{
                                    callback.onResult("Failed to send verification email. try again.","email error");
                                }

                            }else callback.onResult(userInfo,"updated");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(callback!=null)callback.onResult(null,"error");
                    }

                }
                else{


                    try {
                        if(result!=null){
                            // A non-success reply must be a JSON object with a "message" string.
                            // That text goes to the callback with "error", and any other shape
                            // yields null with "error".
                            errorJson  = new JSONObject(result);
                            String error = errorJson.getString("message");
                            if(callback!=null)callback.onResult(error,"error");
                        }else{
                            Toast.makeText(context, "Error:try again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(callback!=null)callback.onResult(null,"error");
                    }
                }

                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else if(callback!=null) callback.onResult(null,"error");
        }
    }

}
