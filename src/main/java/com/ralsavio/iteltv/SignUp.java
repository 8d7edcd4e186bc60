/*
 * Registration screen that collects email, mobile number and password, prefixes the number with
 * the chosen country code and posts it to the sign-up endpoint. onCreate fills the country spinner
 * from CountryCodes and preselects the SIM's country. A listener keeps countryIso, countryName and
 * the code label in step with the selection. userRegistration validates the input locally and,
 * when NetworkStatus reports a connection, runs a RegisterTask. The task posts form data in the
 * background. On a reply without an error, it stores the returned user profile and session string
 * in preferences and opens MainActivityNew in a fresh task.
 */
package com.ralsavio.iteltv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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

import tv.iteltv.R;

public class SignUp extends Activity {
    TelephonyManager telephonyManager;
    Spinner countrySpinner;
    EditText usernameField, emailField, mobileField, passwordField;
    TextView countryCodeView;
    /**
     * countryIso and countryName follow the spinner and are sent with the registration;
     * selectedCountry is the selected item's text, also shown in countryCodeView.
     */
    String username, email, mobile, password, selectedCountry, countryIso, countryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        usernameField = (EditText) findViewById(R.id.et_username);
        emailField = (EditText) findViewById(R.id.et_email);
        mobileField = (EditText) findViewById(R.id.et_mobile_number);
        passwordField = (EditText) findViewById(R.id.et_password);

        // Digits only. The country code comes from the label, not from this field.
        mobileField.setInputType(InputType.TYPE_CLASS_PHONE);
        DigitsKeyListener keyListener = DigitsKeyListener.getInstance("1234567890");
        mobileField.setKeyListener(keyListener);

        countrySpinner = (Spinner) findViewById(R.id.spinner1);
        countryCodeView = (TextView) findViewById(R.id.tv_countrycode);

        // CountryCodes serves as the spinner adapter, and its static indexOfIso, getIso and
        // getName are looked up by the same positions.
        CountryCodes countryCodes = new CountryCodes(this);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new ArrayList());
        if (countryCodes != null)
            countrySpinner.setAdapter(countryCodes);
        else
            countrySpinner.setAdapter(adapter);

        // getSimCountryIso returns the SIM's country code, or an empty string when none is
        // available. A negative index skips the preselection.
        int selection = CountryCodes.indexOfIso(telephonyManager.getSimCountryIso());
        if (selection > -1) {
            countrySpinner.setSelection(selection);
            // The label shows the text of the preselected row.
            String temp = countrySpinner.getItemAtPosition(countrySpinner.getSelectedItemPosition()).toString();
            countryName = CountryCodes.getName(selection);
            countryCodeView.setText(temp);
            // Moves the cursor to the end of the mobile number.
            mobileField.setSelection(mobileField.getText().length());
        }

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Spinner also fires this for its initial selection after layout, besides user
                // picks; this is where countryIso gets its value.
                selectedCountry = parent.getItemAtPosition(position).toString();
                if (position > -1) {
                    countryIso = CountryCodes.getIso(position);
                    countryName = CountryCodes.getName(position);
                    countryCodeView.setText(selectedCountry);
                    mobileField.setSelection(mobileField.getText().length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void userRegistration(View v) {
        username = usernameField.getText().toString();
        email = emailField.getText().toString();
        mobile = mobileField.getText().toString();
        password = passwordField.getText().toString();
        // Checks run in order and stop at the first failure. The mobile number needs at least 9
        // digits and no leading zero, and the email at least 6 characters plus a match with
        // Patterns.EMAIL_ADDRESS. The password needs at least 4 characters. For example, 12345678
        // fails on length and 123456789 passes.
        if (email.equals("") || mobile.equals("") || password.equals("")) {
            Toast.makeText(this, "Please enter valid data in all Fields.", Toast.LENGTH_LONG).show();
        } else if (mobile.length() <= 8) {
            Toast.makeText(this, "Phone length must be greater than 10.", Toast.LENGTH_LONG).show();
        } else if (mobile.startsWith("0")) {
            Toast.makeText(this, "Phone No cannot start with zero(0)", Toast.LENGTH_LONG).show();
        } else if (email.length() <= 5) {
            Toast.makeText(this, "Email length must be greater than 5.", Toast.LENGTH_LONG).show();
        } else if (!isValidEmail(email)) {
            Toast.makeText(this, "Invalid Email address.", Toast.LENGTH_LONG).show();
        } else if (password.length() <= 3) {
            Toast.makeText(this, "Password length must be greater than 3.", Toast.LENGTH_LONG).show();
        } else {
            NetworkStatus networkStatusHelper = NetworkStatus.getInstance(this);
            if (networkStatusHelper.checkConnection()) {
                // Arguments are positional (type, ISO, name, email, full phone, password) and
                // match register's params[0] to params[5]. The phone is the label text followed by
                // the digits, e.g. a label of +44 and 7700900123 give +447700900123.
                new RegisterTask(this).execute("register", countryIso, countryName, email, countryCodeView.getText().toString() + mobile, password);
            } else
                Toast.makeText(this, "please check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null or empty input returns false before the pattern runs, and the whole text must match,
     * not just a part of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void btnShowPassClicked(View view) {
        // Only plain TYPE_CLASS_TEXT counts as shown, so any other input type switches to plain
        // text on a tap.
        if (passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT)) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// hide password
        } else {
            passwordField.setInputType((InputType.TYPE_CLASS_TEXT));// show password
        }
    }

    /**
     * A non-static inner task, so it uses SignUp.this for preferences and finish(). The context
     * passed in is used for dialogs, toasts and the next intent.
     */
    public class RegisterTask extends AsyncTask<String, Void, String> {
        public Context context;
        AlertDialog errorDialog;
        JSONObject responseJson, userJson;
        private ProgressDialog progressDialog;

        public RegisterTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread before the request, so handleResponse only has to set a
            // message and show it.
            errorDialog = new AlertDialog.Builder(context).create();
        }

        protected String register(String... params) {
            // Makes onProgressUpdate show the progress dialog on the UI thread while the request
            // runs.
            publishProgress();
            String type = params[0];
            String country = params[1];
            String countryname = params[2];
            String email = params[3];
            String phone_no = params[4];
            String password = params[5];
            String register_data = null;
            try {
                URL url = new URL(AppConfig.signUpUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Every value must be non-null, because URLEncoder.encode rejects null; the type
                // in params[0] is not part of the body.
                String data = URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode(country, "UTF-8") + "&" +
                        URLEncoder.encode("countryname", "UTF-8") + "=" + URLEncoder.encode(countryname, "UTF-8") + "&" +
                        URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8") + "&" +
                        URLEncoder.encode("phone_no", "UTF-8") + "=" + URLEncoder.encode(phone_no, "UTF-8") + "&" +
                        URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");

                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                register_data = "";
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    register_data += line;
                }

                bufferedReader.close();
                inputStream.close();
                conn.disconnect();
                // Returns from inside the try on success; each caught exception falls through to
                // the null return.
                return register_data;
            } catch (MalformedURLException urle) {
                urle.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return register(params);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            showProgress(values);
        }

        protected void showProgress(Void... values) {
            super.onProgressUpdate(values);
            progressDialog = ProgressDialog.show(context, "",
                    "Wait Please ...");
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected void handleResponse(String result) {
            if (result != null) {
                try {
                    // The reply must be a JSON object with a boolean "error". A non-JSON body or a
                    // missing key throws JSONException and shows the generic error toast.
                    responseJson = new JSONObject(result);
                    boolean errorFlag = responseJson.getBoolean("error");
                    if (errorFlag) {
                        // For server-side failures, the "msg" text appears in the dialog prepared
                        // in onPreExecute and the user stays on this screen.
                        errorDialog.setMessage(responseJson.getString("msg"));
                        errorDialog.show();
                    } else {
                        userJson = responseJson.getJSONObject("user");
                        // The flags are read as ints and stored as strings, e.g. 0 becomes "0".
                        PrefsHelper.putString(SignUp.this, "loginEmailVerifyKey", "" + userJson.getInt("email_verified"));
                        PrefsHelper.putString(SignUp.this, "loginMobileVerifyKey", "" + userJson.getInt("mobile_verified"));
                        String user_api_token = userJson.getString("session_string");
                        PrefsHelper.putString(context, "login_user_api_token", user_api_token);
                        String id = userJson.getString("viewer_id");
                        String fname = "";
                        // fname, city and registration_country are optional and default to "".
                        // viewer_id, email, phone_no, session_string and password must be present.
                        // A missing password comes after the other writes, so they stay saved
                        // while the navigation is skipped.
                        if (userJson.has("fname")) {
                            fname = userJson.getString("fname");
                        }
                        String email = userJson.getString("email");
                        String phone = userJson.getString("phone_no");
                        String location = "";
                        if (userJson.has("city"))
                            location = userJson.getString("city");
                        String country = "";
                        if (userJson.has("registration_country"))
                            country = userJson.getString("registration_country");
                        PrefsHelper.putString(context, "loginIdKey", id);
                        PrefsHelper.putString(context, "loginNameKey", fname);
                        PrefsHelper.putString(context, "loginEmailKey", email);
                        PrefsHelper.putString(context, "loginPhoneKey", phone);
                        PrefsHelper.putString(context, "loginLocationKey", location);
                        PrefsHelper.putString(context, "loginCountry", country);
                        // Starts the profile completion alert frequency at the string "3" for a
                        // new account.
                        PrefsHelper.putString(context, "profile_completion_alert_frequency", "3");
                        PrefsHelper.putString(context, "rememberPhoneKey", phone);
                        String pass = userJson.getString("password");
                        PrefsHelper.putString(context, "rememberPassKey", pass);
                        Intent intent = new Intent(context, MainActivityNew.class);
                        // setFlags replaces any flags already on the intent. NEW_TASK with
                        // CLEAR_TASK makes MainActivityNew the root of a fresh task, so back
                        // cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        finish();
                    }
                    // This dismissal and the one below both null the field, so dismiss runs at
                    // most once.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Toast.makeText(context, "Error: Something went wrong", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "please check your internet connection", Toast.LENGTH_LONG).show();
            }
            // Covers the null and JSONException paths, which skip the dismissal inside the try.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
