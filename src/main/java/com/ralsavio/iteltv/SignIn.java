/*
 * Login screen that posts a phone number and password to the login endpoint and, on success,
 * stores the returned profile in preferences and opens MainActivityNew. initViews limits the phone
 * field to digits and prefills both fields from the remembered preferences. It also jumps straight
 * to MainActivityNew when a token preference is set. userLogin, which takes the clicked View,
 * saves the typed values and checks them locally, then starts a LoginTask only when NetworkStatus
 * reports a connection. LoginTask makes the HTTP POST on a background thread and shows a progress
 * dialog through publishProgress; handleLoginResponse then parses the reply on the UI thread.
 */
package com.ralsavio.iteltv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tv.iteltv.R;

@SuppressLint("NewApi")
public class SignIn extends AppCompatActivity {
    /**
     * Bound in initViews and read by userLogin on each attempt.
     */
    EditText loginField, passwordField;
    /**
     * Values captured by userLogin before validation; LoginTask receives them as execute
     * arguments, not through these fields.
     */
    String phoneNumber, password;
    /**
     * Set by LoginTask.login from Settings.Secure.ANDROID_ID on the worker thread on every
     * attempt.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        // getSupportActionBar returns null when the theme has no action bar, and the up-button
        // call below needs one.
        ActionBar bar = getSupportActionBar();

        setTitle("Login to iTel TV");

        bar.setDisplayHomeAsUpEnabled(true);

        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar shows only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // The up arrow enabled in onCreate simply closes this screen and returns to whatever
            // launched it.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handler for the forgot-password control; opens ActivityForgotPassword on top of this screen.
     */
    public void forgotClick(View view) {
        startActivity(new Intent(SignIn.this, ActivityForgotPassword.class));
    }


    public void initViews() {
        loginField = (EditText) findViewById(R.id.user_email);
        passwordField = (EditText) findViewById(R.id.user_password);
        loginField.setInputType(InputType.TYPE_CLASS_PHONE);
        // Accepts only the ten digits, so a plus sign or spaces cannot be typed and the phone is
        // sent exactly as these digits.
        DigitsKeyListener keyListener = DigitsKeyListener.getInstance("1234567890");
        loginField.setKeyListener(keyListener);
        // These remember keys are written by handleLoginResponse (and SignUp) after a successful
        // login, using the phone and password from the server's reply.
        String emailString = PrefsHelper.getString(this, "rememberPhoneKey", "");
        String passString = PrefsHelper.getString(this, "rememberPassKey", "");

        loginField.setText(emailString);
        passwordField.setText(passString);
        if (PrefsHelper.getString(getBaseContext(), "userApiTokenKey", "") != "") {
            Intent intent = new Intent(SignIn.this, MainActivityNew.class);
            startActivity(intent);
            finishActivity(0);
        }
    }

    public void userLogin(View v) {
        phoneNumber = loginField.getText().toString();
        password = passwordField.getText().toString();
        // The typed values go into preferences before any check, so rejected input is stored as
        // well.
        PrefsHelper.putString(this, "emailKey", phoneNumber);
        PrefsHelper.putString(this, "pwdKey", password);
        PrefsHelper.putString(this, "login_email", phoneNumber);
        PrefsHelper.putString(this, "login_pass", password);
        // Checks run in order and stop at the first failure: a leading zero, then an empty field,
        // then length. For example, "01234567890" fails the zero check and "1234567890" fails on
        // length, because a phone needs at least 11 digits. A password needs at least 4
        // characters.
        if (phoneNumber.startsWith("0"))
            Toast.makeText(this, "Phone No cannot start with zero(0)", Toast.LENGTH_LONG).show();
        else if (phoneNumber.equals("") || password.equals(""))
            Toast.makeText(this, "Please enter valid phone or password.", Toast.LENGTH_LONG).show();
        else if (phoneNumber.length() <= 10 || password.length() <= 3)
            Toast.makeText(this, "Invalid phone or password.", Toast.LENGTH_LONG).show();
        else {
            NetworkStatus networkStatusHelper = NetworkStatus.getInstance(this);
            if (networkStatusHelper.checkConnection()) {
                // Arguments are the request type, phone and password, in the order LoginTask.login
                // reads them by index.
                new LoginTask(this).execute("login", phoneNumber, password);
            } else {
                Toast.makeText(this, "please check your internet connection",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A non-static inner task, so it can call SignIn's finish() and write SignIn's deviceId. The
     * activity passed in is used for dialogs, toasts, preferences and the next intent.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {
        public Activity activity;
        /**
         * The "info" object of the last successful reply, kept after parsing.
         */
        JSONObject info;
        private ProgressDialog progressDialog;

        AlertDialog infoDialog;

        public LoginTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            infoDialog = new AlertDialog.Builder(activity).create();
            infoDialog.setTitle("login information");
        }

        protected String login(String... params) {
            // Called from the worker thread; onProgressUpdate then runs on the UI thread, which is
            // how the progress dialog appears while the request runs.
            publishProgress();
            // Expects at least three params. Fewer throw ArrayIndexOutOfBoundsException on the
            // worker thread.
            String type = params[0];
            String phone = params[1];
            String password = params[2];
            String login_data = null;
            deviceId = Settings.Secure.getString(SignIn.this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            try {
                URL url = new URL(AppConfig.loginUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setDoInput(true);
                OutputStream outputStream = con.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // A form-encoded body. For example, phone 12345678901 and password ab&c become
                // phone=12345678901&password=ab%26c, because URLEncoder escapes the ampersand.
                String login_data_string = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8") + "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                bufferedWriter.write(login_data_string);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                // An HTTP error status makes getInputStream throw IOException, which ends in a
                // null result.
                InputStream inputStream = con.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                login_data = "";
                String line = "";
                // Lines are joined without separators. JSON allows newlines only as whitespace
                // between tokens, so the joined text parses the same.
                while ((line = bufferedReader.readLine()) != null) {
                    login_data += line;
                }
                bufferedReader.close();
                inputStream.close();
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                // null is the single signal for any I/O failure; handleLoginResponse turns it into
                // the connection toast.
                return null;
            }
            return login_data;
        }

        @Override
        protected String doInBackground(String... params) {
            return login(params);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            showProgress(values);
        }

        protected void showProgress(Void... values) {
            super.onProgressUpdate(values);
            // Showing a dialog on a finishing activity is rejected by Android with a
            // BadTokenException, so the dialog is skipped in that case.
            if (activity != null && !activity.isFinishing()) {
                progressDialog = ProgressDialog.show(activity, "",
                        "Wait Please ...");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            handleLoginResponse(result);
        }


        protected void handleLoginResponse(String result) {
            if (result == null) {
                Toast.makeText(SignIn.this, "please check your internet connection",
                        Toast.LENGTH_LONG).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else if (result.contains("true")) {
                try {
                    // The whole reply is kept in the static AppConfig.cachedJson, which outlives
                    // this activity.
                    AppConfig.cachedJson = new JSONObject(result);
                    // Each get call throws JSONException on a missing key. Values saved before the
                    // missing key stay stored, while later writes and the navigation are skipped.
                    info = AppConfig.cachedJson.getJSONObject("info");
                    String registrationCountry = info.getJSONObject("all").getString("registration_country");
                    PrefsHelper.putString(activity, "loginCountry", registrationCountry);
                    String session_string = info.getJSONObject("all").getString("session_string");
                    PrefsHelper.putString(activity, "login_user_api_token", session_string);
                    String viewer_id = info.getString("viewer_id");
                    PrefsHelper.putString(activity, "loginIdKey", viewer_id);
                    // The remembered password is the server's "password" field, not the typed
                    // text; initViews prefills it next time.
                    String password = info.getJSONObject("all").getString("password");
                    PrefsHelper.putString(activity, "rememberPassKey", password);
                    String fname = info.getString("fname");
                    PrefsHelper.putString(activity, "loginNameKey", fname);
                    String email = info.getString("email");
                    PrefsHelper.putString(activity, "loginEmailKey", email);
                    String phone = info.getString("phone_no");
                    PrefsHelper.putString(activity, "loginPhoneKey", phone);
                    PrefsHelper.putString(activity, "rememberPhoneKey", phone);

                    String image = info.getString("image");
                    PrefsHelper.putString(activity, "loginImageKey", image);

                    String dob = info.getString("dob");
                    PrefsHelper.putString(activity, "loginDOBKey", dob);

                    String gender = info.getString("gender");
                    PrefsHelper.putString(activity, "loginGenderKey", gender);

                    String email_verified = info.getString("email_verified");
                    PrefsHelper.putString(activity, "loginEmailVerifyKey", email_verified);

                    String mobile_verified = info.getJSONObject("all").getString("mobile_verified");
                    PrefsHelper.putString(activity, "loginMobileVerifyKey", mobile_verified);

                    String location = info.getJSONObject("all").getString("city");
                    PrefsHelper.putString(activity, "loginLocationKey", location);
                    // finish() here resolves to SignIn.finish, which is the same activity that
                    // userLogin passed in.
                    if (activity != null) {
                        Intent intent = new Intent(activity, MainActivityNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "Please enter a valid phone and password...",
                        Toast.LENGTH_LONG).show();
            }

            // Runs on every path, including after a JSONException, so the dialog never stays up.
            // After the null path has already dismissed it, this check finds null.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
