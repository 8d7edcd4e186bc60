/*
 * A phone-number verification screen. Numbers that do not start with 92 are passed straight to
 * ActivityEmailRegistration with verified "no". Otherwise the user enters the code sent by the
 * server, which can be filled in automatically in two ways. A broadcast receiver, registered only
 * while resumed, fills it from a matching SMS. A Handler loop also copies the stored code into the
 * field every pollIntervalMs in some cases. A correct code opens email registration with verified
 * "yes".
 */
package com.ralsavio.iteltv;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ralsavio.iteltv.helper.PrefsHelper;

import io.fabric.sdk.android.Fabric;

import tv.iteltv.R;

@SuppressLint("NewApi")
public class ActivityPhoneNumVarification extends AppCompatActivity {

    EditText codeField;
    TextView notYourNumberLink, resendCodeLink;
    Button verifyButton;
    /**
     * Static, so the code read from preferences is shared by every instance of this screen and by
     * the receiver created in onResume.
     */
    static String verificationCode;
    /**
     * expectedCode comes from the "i_code_key" extra and is what the verify button checks; it can
     * differ from verificationCode, which comes from preferences.
     */
    String enteredCode, expectedCode;
    String phoneNumber;
    String verifyPhone;
    Handler handler;
    /**
     * Delay in milliseconds before the first autofill check and between later ones.
     */
    int pollIntervalMs = 3500;
    private BroadcastReceiver smsReceiver;
    boolean codeReceived = false;

    @Override
    protected void onResume() {
        super.onResume();
        codeReceived = true;

        // The receiver listens only for this app-defined action, and reads the message text from
        // the "get_msg" extra.
        IntentFilter filter = new IntentFilter("SmsMessage.intent.MAIN");
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("get_msg");
                // The message is lowercased before the contains test, so the stored code must
                // match that lowercase text. An empty stored code matches any message.
                if (msg != null && msg.toLowerCase().contains(verificationCode)) {
                    codeField.setText(verificationCode);
                    codeReceived = true;
                }
                codeReceived = true;
            }
        };
        // A new receiver is registered on every resume and unregistered in onPause, so the two
        // calls stay paired.
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(smsReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the autofill loop; without this the runnable would keep
        // reposting itself after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 11 is handled, but both the granted and denied branches take no action.
            case 11: {
                // When request is cancelled, the results array are empty
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted

                } else {
                    // permission denied

                }
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_num_varification);
        Fabric.with(this, new Crashlytics());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        setListeners();

    }

    public void initViews() {
        verificationCode = PrefsHelper.getString(this,
                "codeKey", "");
        expectedCode = getIntent().getStringExtra("i_code_key");
        phoneNumber = getIntent().getStringExtra("i_Number_key");
        verifyPhone = getIntent().getStringExtra("verify_phone");
        handler = new Handler();

        // Numbers outside the 92 prefix skip SMS verification here. finish() does not return from
        // this method, so the rest of initViews still runs.
        if (!phoneNumber.startsWith("92")) {
            Intent i = new Intent(this, ActivityEmailRegistration.class);
            i.putExtra("i_Number_key", getIntent().getStringExtra(
                    "i_Number_key"));
            i.putExtra("verified", "no");
            // The stored code is forwarded so the email screen can check against it.
            i.putExtra("verification_code", verificationCode);
            startActivity(i);
            finish();
        }

        // Each run reposts itself, so the check repeats every 3500 ms until onDestroy. The field
        // is filled when the number lacks the 92 prefix or verifyPhone is "0". For example,
        // "923001234567" with verifyPhone "0" gets autofilled, but the same number with "1" does
        // not.
        handler.postDelayed(new Runnable() {
            public void run() {

                if (!phoneNumber.startsWith("92")
                        || verifyPhone.equalsIgnoreCase("0")) {
                    codeField.setText(verificationCode);
                }
                handler.postDelayed(this, pollIntervalMs);
            }
        }, pollIntervalMs);

        // codeField is assigned here, after the runnable is posted; that works only because the
        // first run is delayed by pollIntervalMs.
        codeField = (EditText) findViewById(R.id.et_verification_number);
        notYourNumberLink = (TextView) findViewById(R.id.tv_not_your_numer);
        resendCodeLink = (TextView) findViewById(R.id.tv_resend_code);
        // OR-ing in the underline flag keeps the existing paint flags, such as anti-aliasing.
        notYourNumberLink.setPaintFlags(notYourNumberLink.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        resendCodeLink.setPaintFlags(resendCodeLink.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        codeField.setInputType(InputType.TYPE_CLASS_PHONE);

        DigitsKeyListener inputListener = DigitsKeyListener
                .getInstance("1234567890");
        codeField.setKeyListener(inputListener);
        verifyButton = (Button) findViewById(R.id.btn_number_varified);

    }

    public void setListeners() {
        notYourNumberLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(ActivityPhoneNumVarification.this,
                        ActivityPhoneNumber.class);
                startActivity(i);
                finish();

            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enteredCode = codeField.getText().toString();
                // An empty field gets its own message and is never compared.
                if (enteredCode.equals("")) {
                    Toast.makeText(
                            ActivityPhoneNumVarification.this,
                            "Please enter valid data in Field.", Toast.LENGTH_LONG)
                            .show();

                } else if (enteredCode.equals(expectedCode)) {
                    Intent i = new Intent(ActivityPhoneNumVarification.this,
                            ActivityEmailRegistration.class);
                    i.putExtra("i_Number_key", getIntent().getStringExtra(
                            "i_Number_key"));
                    i.putExtra("verified", "yes");
                    // This screen is not finished, so going back from email registration returns
                    // here.
                    startActivity(i);
                } else {
                    Toast.makeText(
                            ActivityPhoneNumVarification.this,
                            "You are entring a wrong security.", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
