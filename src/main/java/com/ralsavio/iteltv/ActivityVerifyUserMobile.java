/*
 * Verifies the user's phone number in two steps on one screen. Send code takes a code from a fresh
 * CodeGenerator, builds a random token and stores the code in preferences. It then checks the
 * operator and number and starts MobileVerifyTask with the dial code joined to the number. On a
 * true result, onResult swaps the send layout for the code layout and runs a 60-second countdown
 * that holds back navigation. Verify compares the typed code with the one kept in the field. On a
 * match it saves the verified flag, phone and country in preferences and sends them through
 * ProfileUpdater, keyed by the previously saved phone.
 */
package com.ralsavio.iteltv;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavio.iteltv.api.MobileVerifyTask;
import com.ralsavio.iteltv.api.ProfileUpdater;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import tv.iteltv.R;

public class ActivityVerifyUserMobile extends AppCompatActivity implements ResultCallback {
    EditText phoneEditText;
    EditText codeEditText;
    Spinner operatorSpinner;
    LinearLayout sendCodeLayout;
    LinearLayout verifyCodeLayout;
    Button sendCodeButton;
    Button verifyButton;
    TextView resendText;

    TelephonyManager telephonyManager;

    /**
     * Code from the last send; the verify step compares the typed text with its decimal form, so
     * code 42 must be typed as "42", not "0042".
     */
    int verificationCode;
    /**
     * Operator row chosen at send time; 0 is the hint row and is refused.
     */
    int selectedOperatorPosition;
    String randomToken;
    /**
     * Stored phone, which may begin with the dial code; also the key for the profile update after
     * verification.
     */
    String savedPhone;


    Spinner countrySpinner;
    TextView countryCodeText;
    /**
     * Text of the selected country row, set only by the spinner listener; joined in front of the
     * typed number for the request and for the saved phone.
     */
    String dialCode;
    /**
     * ISO code of the selected country; sent with the request and saved as the registration
     * country.
     */
    String countryIso;
    String countryPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_mobile_verification);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        savedPhone = PrefsHelper.getString(this, "loginPhoneKey", "");
        String savedCountry = PrefsHelper.getString(this, "loginCountry", "");
        sendCodeLayout = (LinearLayout) findViewById(R.id.lnSendCode);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.lnVerificationCode);
        resendText = (TextView) findViewById(R.id.tv_resend_code);
        codeEditText = (EditText) findViewById(R.id.et_verification_number);
        phoneEditText = (EditText) findViewById(R.id.et_user_name);
        sendCodeButton = (Button) findViewById(R.id.btn_user_register1);
        verifyButton = (Button) findViewById(R.id.btn_number_varified);
        phoneEditText.setText(savedPhone);


        countrySpinner = (Spinner) findViewById(R.id.spinner1);
        countryCodeText = (TextView) findViewById(R.id.tv_countrycode);

        CountryCodes mCountryCodes = new CountryCodes(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item1, new ArrayList<String>());
        if (mCountryCodes != null) {
            countrySpinner.setAdapter(mCountryCodes);
        } else {
            countrySpinner.setAdapter(adapter);
        }

        CountryCodes.indexOfIso(telephonyManager.getSimCountryIso());

        // -1 means the saved country is not in the list; the spinner then keeps its default row
        // and no stripping is done here.
        int indexOfSavedCountry = CountryCodes.indexOfCountry(savedCountry);

        if (indexOfSavedCountry > -1) {
            countrySpinner.setSelection(indexOfSavedCountry);
            // The row text doubles as the dial code; a saved number starting with it has that part
            // removed, e.g. row "92" and saved "923001234567" leaves "3001234567" in the field.
            String item = countrySpinner.getItemAtPosition(countrySpinner.getSelectedItemPosition()).toString();
            countryIso = CountryCodes.getIso(indexOfSavedCountry);
            countryCodeText.setText(item);
            // Strip the dial code from the stored number before showing it
            if (savedPhone.startsWith(item)) {
                phoneEditText.setText(phoneEditText.getText().toString().replaceFirst(item, ""));
            }
            // Puts the cursor after the last character.
            phoneEditText.setSelection(phoneEditText.getText().length());
        }

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                dialCode = parent.getItemAtPosition(position).toString();
                if (position > -1) {
                    countryPrefix = CountryCodes.prefixAt(position);
                    countryIso = CountryCodes.getIso(position);
                    countryCodeText.setText(dialCode);

                    // The same stripping is repeated for each reported country row.
                    if (savedPhone.startsWith(dialCode)) {
                        phoneEditText.setText(phoneEditText.getText().toString().replaceFirst(dialCode, ""));
                    }
                    phoneEditText.setSelection(phoneEditText.getText().length());

                    phoneEditText.setSelection(phoneEditText.getText().length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The country cannot be changed by the user; dialCode and countryIso come from the row the
        // spinner reports for its current selection.
        countrySpinner.setEnabled(false);

        operatorSpinner = (Spinner) findViewById(R.id.spnMobileOperator);
        List<String> list = new ArrayList<String>();
        // Row 0 is the hint; operators start at position 1, and that position is what the request
        // sends.
        list.add("Select your mobile operator");
        list.add("Mobilink");
        list.add("Telenor");
        list.add("Ufone");
        list.add("Warid"); list.add("Zong");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item1, list);
        operatorSpinner.setAdapter(dataAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // User id stored at login; sent as the first request argument.
                String userId = PrefsHelper.getString(ActivityVerifyUserMobile.this, "loginIdKey", "");

                // Operator position, token and code are refreshed only when the connection check
                // passes; the field checks below run either way.
                if (NetworkStatus.getInstance(ActivityVerifyUserMobile.this).checkConnection()) {

                    String operator = operatorSpinner.getSelectedItem().toString();

                    selectedOperatorPosition = operatorSpinner.getSelectedItemPosition();

                    // Random 33-character token sent along with the code
                    String CHARACTERS = "ABCDefgh-32145MN-OPQR67-8SExamplco-Demo-12345" ;
                    StringBuilder sb = new StringBuilder();
                    // Each of the 33 characters is drawn independently, repeats allowed, with
                    // SecureRandom.
                    Random random = new SecureRandom();
                    for (int i = 0; i < 33; i++) {
                        char c = CHARACTERS.charAt(random.nextInt(CHARACTERS.length()));
                        sb.append(c);
                    }
                    randomToken = sb.toString();

                    // A new generator per send reshuffles 0..9999 and its first entry becomes the
                    // code, so codes range from 0 to 9999; the code is also stored under
                    // "codeKey".
                    CodeGenerator codeGenerator = new CodeGenerator();
                    verificationCode = codeGenerator.nextCode();
                    PrefsHelper.putString(getApplicationContext(), "codeKey", String.valueOf(verificationCode));
                }
                // Position 0 is the operator hint, so it counts as not chosen; an empty number is
                // refused too.
                if (selectedOperatorPosition == 0 || phoneEditText.getText().toString().equals("")) {
                    Toast.makeText(ActivityVerifyUserMobile.this, "Please enter valid data in all Fields.", Toast.LENGTH_LONG).show();
                } else {
                    // Numbers of 8 characters or fewer are refused first, then numbers starting
                    // with 0; e.g. "300123456" (9 characters) passes both.
                    if (phoneEditText.getText().toString().length() <= 8) {
                        Toast.makeText(ActivityVerifyUserMobile.this, "Phone length must be greater than 10.", Toast.LENGTH_LONG).show();
                    } else if(phoneEditText.getText().toString().startsWith("0")){
                        Toast.makeText(ActivityVerifyUserMobile.this, "Phone No cannot start with zero(0)", Toast.LENGTH_LONG).show();
                    }else {

                        MobileVerifyTask mobileVerifyTask = new MobileVerifyTask(ActivityVerifyUserMobile.this, ActivityVerifyUserMobile.this);

                        // Arguments in order: user id, dial code plus number, code as text,
                        // operator position as text, token, country ISO.
                        mobileVerifyTask.execute(userId, dialCode + phoneEditText.getText().toString(), String.valueOf(verificationCode), selectedOperatorPosition + "", randomToken, countryIso);
                    }
                }

            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredCode = codeEditText.getText().toString();

                if (enteredCode.equals("")) {
                    Toast.makeText(ActivityVerifyUserMobile.this, "Please enter valid data in Field.", Toast.LENGTH_LONG).show();
                } else {

                    // The check runs on the device against the code generated at send time,
                    // ignoring case.
                    if (enteredCode.equalsIgnoreCase(verificationCode + "")) {


                        Toast.makeText(ActivityVerifyUserMobile.this, "Phone verified.", Toast.LENGTH_LONG).show();
                        // "1" marks the phone as verified in preferences.
                        PrefsHelper.putString(ActivityVerifyUserMobile.this, "loginMobileVerifyKey", "1");

                        // Parallel lists: each value sits at the same index as its key.
                        ArrayList<String> keys = new ArrayList<String>();
                        ArrayList<String> values = new ArrayList<String>();
                        keys.add("mobile_verified");
                        values.add("1");
                        keys.add("phone_no");
                        values.add(dialCode + phoneEditText.getText().toString());

                        keys.add("network_provider");
                        values.add(operatorSpinner.getSelectedItem().toString());

                        keys.add("registration_country");
                        values.add(countryIso);

                        ArrayList<String> phones = new ArrayList<String>();
                        // The update is keyed by the phone saved before this change, because the
                        // new number is only stored below.
                        phones.add(savedPhone);

                        // No callback is given, so this screen does not wait for the update and
                        // finishes right after.
                        ProfileUpdater updater = new ProfileUpdater(ActivityVerifyUserMobile.this, null);
                        updater.updateProfile(phones, keys, values);


                        // onCreate reads these keys back the next time the screen opens.
                        PrefsHelper.putString(ActivityVerifyUserMobile.this, "loginPhoneKey", dialCode + phoneEditText.getText().toString());
                        PrefsHelper.putString(ActivityVerifyUserMobile.this, "loginCountry", countryIso);

                        Toast.makeText(ActivityVerifyUserMobile.this, "Phone number verified successfully.", Toast.LENGTH_LONG).show();
                        finish();


                    } else {
                        Toast.makeText(ActivityVerifyUserMobile.this, "You are entring a wrong security.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

    @Override
    public void onResult(Object result, String function) {
        // The result must be a Boolean: true moves to the code step, false means the number is
        // registered elsewhere.
        if ((boolean) result) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            sendCodeLayout.setVisibility(View.GONE);
            verifyCodeLayout.setVisibility(View.VISIBLE);
            // 60000 ms with 1000 ms ticks; each tick shows the whole seconds left. On finish the
            // text switches to the "go back" message that onBackPressed checks, and the up arrow
            // comes back.
            new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                    resendText.setText("resend code in " + millisUntilFinished / 1000 + " seconds.");
                }

                public void onFinish() {
                    resendText.setText("go back and resend code.!");
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                }
            }.start();
        } else {
            Toast.makeText(this, "Phone already registered to another account.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // While the code step shows, back does nothing until the countdown has finished; it then
        // returns to the send step instead of closing.
        if (verifyCodeLayout.getVisibility() == View.VISIBLE) {
            // Going back is only allowed once the resend countdown has finished
            if (resendText.getText().toString().toLowerCase().contains("go back")) {
                sendCodeLayout.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.GONE);
            }
        } else {
            // From the send step, back closes the screen.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen outright, even from the code step once it is re-enabled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Hands out the numbers 0..9999 in shuffled order
    class CodeGenerator {
        /**
         * Holds every number 0..9999 once, shuffled with SecureRandom in the constructor.
         */
        List<Integer> shuffledNumbers = new ArrayList<Integer>();
        int nextIndex = 0;

        CodeGenerator() {
            for (int i = 0; i < 10000; i++) {
                shuffledNumbers.add(i);
            }
            Collections.shuffle(shuffledNumbers, new SecureRandom());
        }

        /**
         * Returns the entries in shuffled order, so one generator never repeats a code; the
         * activity takes one code per generator.
         */
        int nextCode() {
            return shuffledNumbers.get(nextIndex++);
        }
    }
}
