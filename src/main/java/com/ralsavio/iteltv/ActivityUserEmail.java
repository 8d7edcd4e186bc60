/*
 * Lets the user change or verify the stored login email. The address is loaded from preferences
 * into the text field, checked on submit, and sent through ProfileUpdater together with the phone
 * number also kept in preferences. The activity is its own ResultCallback, so onResult dismisses
 * the progress dialog that the click handler created. On success it saves the new address marked
 * unverified; on failure it restores the stored address and reports the error. The button caption,
 * taken from the launching intent's title extra, decides whether a verify request is sent.
 */
package com.ralsavio.iteltv;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsavio.iteltv.api.ProfileUpdater;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;

import java.util.ArrayList;

import tv.iteltv.R;

public class ActivityUserEmail extends AppCompatActivity implements ResultCallback {
    EditText emailEditText;
    ProgressDialog progressDialog;

    /**
     * Address read from preferences at creation; compared with the entry to skip an update that
     * would change nothing.
     */
    String savedEmail;
    /**
     * Trimmed entry from the last submit; onResult writes it to preferences on success, so it must
     * be set before the request starts.
     */
    String enteredEmail;

    Button submitButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_email);


        savedEmail = PrefsHelper.getString(this, "loginEmailKey", "");

        emailEditText = (EditText) findViewById(R.id.et_user_name);

        emailEditText.setText(savedEmail);

        submitButton = (Button) findViewById(R.id.btn_user_register1);

        // getExtras() must be non-null and carry a title extra; the same text becomes the screen
        // title and the button caption, which the click handler later inspects.
        String title = getIntent().getExtras().getString("title");
        setTitle(title);
        submitButton.setText(title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming lets an entry with stray spaces still pass the pattern check.
                enteredEmail = emailEditText.getText().toString().trim();
                String phoneStr = PrefsHelper.getString(ActivityUserEmail.this, "loginPhoneKey", "");
                if (!isValidEmail(enteredEmail)) {
                    Toast.makeText(ActivityUserEmail.this, "Invalid Email address.", Toast.LENGTH_LONG).show();
                } else {


                    if (NetworkStatus.getInstance(ActivityUserEmail.this).checkConnection()) {

                        ArrayList<String> phones = new ArrayList<>();
                        // The update is keyed by a list of phones; here it holds just the stored
                        // login phone.
                        phones.add(phoneStr);

                        ArrayList<String> keys = new ArrayList<>();
                        ArrayList<String> values = new ArrayList<>();
                        // keys and values are parallel lists: values.get(i) is the value for
                        // keys.get(i).
                        keys.add("email");
                        values.add(enteredEmail);

                        // A caption containing "verify" in any case adds verify=yes and sends even
                        // an unchanged address; otherwise an address equal to the saved one,
                        // ignoring case, just closes the screen.
                        if (submitButton.getText().toString().toLowerCase().contains("verify")) {
                            keys.add("verify");
                            values.add("yes");
                        } else {

                            // Nothing to update when the address did not change
                            if (savedEmail.equalsIgnoreCase(enteredEmail)) {

                                finish();
                                return;
                            }

                        }

                        ProfileUpdater updater = new ProfileUpdater(ActivityUserEmail.this, ActivityUserEmail.this);
                        updater.updateProfile(phones, keys, values);


                        // The dialog is set after the request is started; on success onResult
                        // saves and alerts only while this field is still non-null, and then
                        // clears it.
                        progressDialog = new ProgressDialog(ActivityUserEmail.this, R.style.MyTransparentDialog);
                        progressDialog.setMessage("");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        progressDialog.show();
                    } else {
                        Toast.makeText(ActivityUserEmail.this, "please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }



    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onResult(Object result, String function) {


       // Success and failure are told apart only by the function tag: any tag not containing
       // "error", in any case, counts as success.
       if (!function.toLowerCase().contains("error")) {


           if (progressDialog != null) {
               PrefsHelper.putString(this, "loginEmailKey", enteredEmail);
               // A changed address is stored with its verify flag set to "0".
               PrefsHelper.putString(this, "loginEmailVerifyKey", "0");
               progressDialog.dismiss();
               progressDialog = null;
              AppConfig.showAlert("Alert", "Email Updated. Please check your inbox to verify your email", this);

           }

        } else {
           // On failure both the field and enteredEmail go back to the stored address.
           enteredEmail = PrefsHelper.getString(this, "loginEmailKey", "");
           emailEditText.setText(enteredEmail);

           progressDialog.dismiss();
           progressDialog = null;
           // A tag with "error" but not "email error" is shown as an already-registered alert; an
           // "email error" tag shows the result, cast to String, in a toast.
           if (!function.toLowerCase().contains("email error")) {
               AppConfig.showAlert("Alert", "Email already registered", this);
           } else {
               String errorMessage = (String)result;
               Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
           }
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
