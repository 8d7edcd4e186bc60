/*
 * Collects a name, email and password to create an account. The Next button validates the
 * passwords, then submitRegistration checks the fields. When online, it either sends an email
 * verification through VerificationSender (when the "verified" extra contains "no") or starts
 * RegistrationTask at once. After a verification is sent, onResult opens ActivityEmailVerification
 * for a result, and onActivityResult re-reads the form and runs RegistrationTask on RESULT_OK.
 * Form values live in static fields shared by all instances, and gender, birth date and city are
 * filled only when their optional views exist.
 */
package com.ralsavio.iteltv;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.api.VerificationSender;
import com.ralsavio.iteltv.helper.NetworkStatus;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tv.iteltv.R;

@SuppressLint("NewApi")
public class ActivityEmailRegistration extends AppCompatActivity implements ResultCallback {

    EditText nameEdit, emailEdit, passwordEdit, confirmPasswordEdit;
    Button nextButton, registerButton;
    TelephonyManager telephonyManager;
    LinearLayout formLayout;
    TextView dateOfBirthView;
    /**
     * Static, so every instance shares these values; each submit or verification result overwrites
     * them.
     */
    static String name, email, password, confirmPassword, dateOfBirth, gender, phoneNumber, city;
    private CheckBox maleBox, femaleBox;
    /**
     * Holds the date last picked in the birth-date dialog and seeds that dialog when it is opened
     * again.
     */
    Calendar calendar = Calendar.getInstance();


    /**
     * Written only by dateSetListener and timeSetListener, which serve the dialogs created in
     * onCreateDialog for ids 0 and 1.
     */
    public int pickedYear;
    public int pickedMonth;
    public int pickedDay;
    public int pickedHour;
    public int pickedMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_registration);

        Fabric.with(this, new Crashlytics());

        ActionBar actionBar = getSupportActionBar();
        setTitle("Create Account");
        actionBar.setDisplayHomeAsUpEnabled(true);

        initViews();
        // Must follow initViews, because it attaches listeners to the buttons that initViews looks
        // up.
        setListeners();
    }

    @Override
    public void onResult(Object result, String sender) {

        // A result counts as a sent verification only when sender is "emailverification" (any
        // case) and the text lacks "email already registered". Every other case just shows the
        // text; for example, "Email already registered" goes to the else branch. result must be a
        // String.
        if (sender != null && sender.equalsIgnoreCase("emailverification") &&
                !((String) result).toLowerCase().contains("email already registered")) {
            // Within the verification branch, any text containing "error" is shown to the user
            // rather than moving on.
            if (((String) result).toLowerCase().contains("error")) {
                Toast.makeText(this, (String) result, Toast.LENGTH_LONG).show();
            } else {
                // Email verification was sent; wait for the code to be confirmed before registering
                Intent intent = new Intent(ActivityEmailRegistration.this, ActivityEmailVerification.class);
                // Forwards the code from the starting intent. Request code 1 is matched in
                // onActivityResult.
                intent.putExtra("verification_code", getIntent().getStringExtra("verification_code"));
                startActivityForResult(intent, 1);
            }
        }else{
            Toast.makeText(this, (String) result, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void initViews() {

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Taken from the "i_Number_key" extra and read again in onActivityResult.
        phoneNumber = getIntent().getStringExtra("i_Number_key");


        formLayout = (LinearLayout) findViewById(R.id.email_layout);

        nameEdit = (EditText) findViewById(R.id.et_Name);
        emailEdit = (EditText) findViewById(R.id.et_email);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_con_password);

        nextButton = (Button) findViewById(R.id.btn_email_next);
        registerButton = (Button) findViewById(R.id.btn_user_register1);

        // This screen has no city input. Starting it empty keeps the later equalsIgnoreCase calls
        // from running on null.
        city = "";
    }

    void validatePassword() {

        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();

        // Needs more than 3 characters, so "abcd" passes and "abc" fails. The confirmation must
        // match exactly, case included.
        if (password.length() > 3) {
            if (password.equals(confirmPassword)) {

                submitRegistration();
            } else {
                Toast.makeText(getApplicationContext(), "Password mismatch...", Toast.LENGTH_LONG).show();
            }
        } else {

            Toast.makeText(getApplicationContext(), "Password must be greater than 3 characters.", Toast.LENGTH_LONG).show();
        }
    }

    public void setListeners() {

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validatePassword();

            }
        });
        // The male and female boxes act as a pair: checking one unchecks the other.
        if (maleBox != null)
            maleBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    femaleBox.setChecked(false);
                }
            });
        if (femaleBox != null)
            femaleBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    maleBox.setChecked(false);
                }
            });

        if (dateOfBirthView != null) {
            dateOfBirthView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog opens at the calendar's value, which after a first pick is the
                    // last chosen date rather than today.
                    defaultYear = calendar.get(Calendar.YEAR);
                    defaultMonth = calendar.get(Calendar.MONTH);
                    defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityEmailRegistration.this, R.style.AlertDialog,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    // Locale.US keeps the digits ASCII. A pick of 5 March 1990
                                    // arrives with monthOfYear 2, which Calendar.MONTH takes as
                                    // is, and is formatted as "1990-03-05".
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                    String date = sdf.format(calendar.getTime());
                                    dateOfBirthView.setText(date);
                                }
                            }, defaultYear, defaultMonth, defaultDay);

                    // Only dates up to one second before now can be chosen, so future birth dates
                    // are excluded.
                    datePickerDialog.getDatePicker()
                            .setMaxDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.show();

                }
            });
        }
    }

    void submitRegistration() {

        gender = "";
        // Male wins if both boxes are checked. If neither is checked, gender stays empty.
        if (maleBox != null && femaleBox != null) {
            if (maleBox.isChecked()) {
                gender = "male";
            } else {
                if (femaleBox.isChecked()) {
                    gender = "female";
                }
            }
        }
        name = nameEdit.getText().toString().trim();
        email = emailEdit.getText().toString();
        password = passwordEdit.getText().toString();


        dateOfBirth = "";
        if (dateOfBirthView != null) {
            dateOfBirth = dateOfBirthView.getText().toString();
        }
        // Rules run in order: empty fields, name length, email length, email format, then password
        // length, and only the first failure is reported. For example, the name "Ann" (3
        // characters) is rejected even with a valid email.
        if (name.equals("") || email.equals("") || password.equals("")) {
            Toast.makeText(this, "Please enter valid data in all Fields.", Toast.LENGTH_LONG).show();
        } else {
            if (name.length() <= 3) {
                Toast.makeText(this, "Name length must be greater than 3.", Toast.LENGTH_LONG).show();
            } else if (email.length() <= 10 && ActivityEmailRegistration.isValidEmail(email) == true) {
                Toast.makeText(this, "Email length must be greater than 10.", Toast.LENGTH_LONG).show();
            } else if (ActivityEmailRegistration.isValidEmail(email) == false) {
                Toast.makeText(this, "Invalid Email address.", Toast.LENGTH_LONG).show();
            } else if (password.length() <= 3) {
                Toast.makeText(this, "Password length must be greater than 3.", Toast.LENGTH_LONG).show();
            } else {
                if ((!city.equalsIgnoreCase("select city") && !city.equalsIgnoreCase(""))
                        || phoneNumber.startsWith("92")) {

                }

                if (NetworkStatus.getInstance(ActivityEmailRegistration.this).checkConnection()) {
                    // The starting intent must carry a "verified" extra. A value containing "no"
                    // (any case) sends a verification first; anything else registers right away.
                    if (getIntent().getStringExtra("verified").toLowerCase().contains("no")) {
                        new VerificationSender(this, this).sendVerification(getIntent().getStringExtra("verification_code"), email, name);
                    } else {
                        // Arguments follow the "register" action tag by position. The last one is
                        // the SIM's country code from TelephonyManager.
                        new RegistrationTask(this).execute("register", name, email, phoneNumber, password, gender, dateOfBirth, city, telephonyManager.getSimCountryIso());
                    }
                } else {
                    Toast.makeText(ActivityEmailRegistration.this, "please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Request code 1 is the ActivityEmailVerification launch from onResult; only RESULT_OK
        // continues to registration.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            name = nameEdit.getText().toString().trim();
            email = emailEdit.getText().toString();
            password = passwordEdit.getText().toString();
            // On this path birth date, city and gender are always sent empty.
            dateOfBirth = "";
            city = "";
            phoneNumber = getIntent().getStringExtra("i_Number_key");

            gender = "";
            new RegistrationTask(ActivityEmailRegistration.this).execute("register", name, email, phoneNumber, password, gender, dateOfBirth, city, telephonyManager.getSimCountryIso());
        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty covers both null and "" before the platform email pattern is applied.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private int defaultYear, defaultMonth, defaultDay, defaultHour, defaultMinute;

    /**
     * Runs when the activity object is constructed, before onCreate, and captures the current date
     * and time as the initial dialog values.
     */
    public ActivityEmailRegistration() {
        final Calendar c = Calendar.getInstance();
        defaultYear = c.get(Calendar.YEAR);
        defaultMonth = c.get(Calendar.MONTH);
        defaultDay = c.get(Calendar.DAY_OF_MONTH);
        defaultHour = c.get(Calendar.HOUR_OF_DAY);
        defaultMinute = c.get(Calendar.MINUTE);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog picker = null;
        switch (id) {
            case 0:
                picker = new DatePickerDialog(this, dateSetListener, defaultYear, defaultMonth,
                        defaultDay);
                break;

            case 1:
                picker = new TimePickerDialog(this, timeSetListener, defaultHour, defaultMinute, false);
                break;
        }
        return picker;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            pickedYear = year;
            pickedMonth = monthOfYear;
            pickedDay = dayOfMonth;

            // Written without padding and with the picker's 0-based month, so 5 March 1990 appears
            // as "1990-2-5".
            dateOfBirthView.setText(pickedYear + "-" + pickedMonth + "-" + pickedDay);

        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            pickedHour = hourOfDay;
            pickedMinute = minute;
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The Up button in the action bar closes the activity.
            case android.R.id.home: {
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }


}
