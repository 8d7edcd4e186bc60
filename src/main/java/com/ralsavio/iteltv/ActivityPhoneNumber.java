/*
 * Takes a phone number with its country dial code, has MobileVerifyTask text a one-time code to
 * it, and opens the code-entry screen with that code and number. The spinner is filled from
 * CountryCodes and preselected from the SIM country. The send button validates the entry, builds
 * the number and code, stores the code in the prefs and starts the task, whose answer arrives in
 * onResult.
 */
package com.ralsavio.iteltv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavio.iteltv.api.MobileVerifyTask;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;

import java.security.SecureRandom;
import java.util.UUID;

import tv.iteltv.R;

/**
 * Phone entry of the registration that starts from a phone number: has a code texted to the
 * number, as ActivityVerifyUserMobile does, and goes on to the code entry.
 */
public class ActivityPhoneNumber extends AppCompatActivity implements ResultCallback {
    private Spinner countrySpinner;
    private TextView countryCodeView;
    private EditText phoneField;
    /**
     * Set in sendCode and read again in onResult, so it holds the number that the reply belongs
     * to.
     */
    private String phoneNumber;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 11);

        countrySpinner = (Spinner) findViewById(R.id.spinner1);
        countryCodeView = (TextView) findViewById(R.id.tv_countrycode);
        phoneField = (EditText) findViewById(R.id.et_mobile_number);
        // Must come before indexOfIso below, because this constructor loads the shared country
        // table that the lookup searches.
        countrySpinner.setAdapter(new CountryCodes(this));
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen dial code, which is shown without "+", into the label beside
                // the number field.
                countryCodeView.setText(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Matched without regard to case, so "gb" also matches "GB"; a SIM country with no match
        // gives -1 and leaves the first entry selected.
        int selection = CountryCodes.indexOfIso(telephony.getSimCountryIso());
        if (selection > -1) {
            countrySpinner.setSelection(selection);
        }

        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    void sendCode() {
        String phone = phoneField.getText().toString();
        // Only the first failing check is shown, and the network is checked last so nothing is
        // sent while offline.
        if (phone.equals("")) {
            Toast.makeText(this, "Please enter valid data in all Fields.", Toast.LENGTH_LONG).show();
        } else if (phone.length() <= 8) {
            Toast.makeText(this, "Phone length must be greater than 10.", Toast.LENGTH_LONG).show();
        } else if (phone.startsWith("0")) {
            Toast.makeText(this, "Phone No cannot start with zero(0)", Toast.LENGTH_LONG).show();
        } else if (!NetworkStatus.getInstance(this).checkConnection()) {
            Toast.makeText(this, "please check your internet connection", Toast.LENGTH_LONG).show();
        } else {
            int position = countrySpinner.getSelectedItemPosition();
            // Spinner items lack the "+", so 44 and 123456789 give "44123456789".
            phoneNumber = countrySpinner.getSelectedItem().toString() + phone;
            // Uniform from 0 to 9999 with no zero padding, so it may have fewer than four digits,
            // for example "42".
            code = String.valueOf(new SecureRandom().nextInt(10000));
            PrefsHelper.putString(this, "codeKey", code);
            new MobileVerifyTask(this, this).execute("", phoneNumber, code, "0", UUID.randomUUID().toString(),
                    CountryCodes.getIso(position));
        }
    }

    @Override
    public void onResult(Object result, String type) {
        // The task reports a Boolean. On true, the code, the number and verify_phone "1" go to the
        // code entry, and finish keeps Back from returning here.
        if ((Boolean) result) {
            Intent intent = new Intent(this, ActivityPhoneNumVarification.class);
            intent.putExtra("i_code_key", code);
            intent.putExtra("i_Number_key", phoneNumber);
            intent.putExtra("verify_phone", "1");
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "Phone already registered to another account.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
