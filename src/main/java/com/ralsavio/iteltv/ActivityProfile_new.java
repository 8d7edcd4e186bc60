/*
 * Lets the user complete or edit a profile of name, birthday, gender and, for phones starting with
 * "92", a city, then submits it through RegisterTask. onCreate reads the saved values from
 * preferences, fills the form, builds the city spinner and wires the gender boxes, the birthday
 * picker and the submit button. On submit, gender, city and birthday are saved to preferences, the
 * form is checked, and the task runs only when a connection is up. Whatever result RegisterTask
 * sends back, onResult closes the screen.
 */
package com.ralsavio.iteltv;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralsavio.iteltv.api.RegisterTask;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.ralsavio.iteltv.model.CityRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import tv.iteltv.R;

public class ActivityProfile_new extends AppCompatActivity implements ResultCallback{
	EditText nameInput;
	TextView dobView;
	Spinner locationSpinner;
	String name;
	String email;
	String password;
	String dob;
    String location;
    String gender;
	Button registerButton;
	private CheckBox maleBox;
	private CheckBox femaleBox;
    List<String> cityList;
    /**
     * Replaced with a fresh instance on each birthday click, then set from the shown text, so the
     * picker opens on the current birthday.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Filled only by the two listener fields below; the birthday picker that the click handler
     * opens does not touch them.
     */
    public int pickedYear;
    public int pickedMonth;
    public int pickedDay;
    public int pickedHour;
    public int pickedMinute;
    /**
     * Seeded with the current date and time in onCreate. The birthday click handler overwrites
     * year, month and day with the parsed birthday, and both pickers start from these values.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Used only by the dialog built for id 0 in onCreateDialog. Its month is zero-based and the
     * text is not padded, so a pick of May 7 is written with "4" for the month and "7" for the
     * day.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new
            DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int
                monthOfYear, int dayOfMonth) {
            pickedYear = year;
            pickedMonth = monthOfYear;
            pickedDay = dayOfMonth;
            // Accepts the pick only when the year field, which may hold the current year or the
            // birthday year parsed last, is more than 18 above the picked year: a gap of 19
            // passes, a gap of 18 shows the toast and leaves the text unchanged.
            if (ActivityProfile_new.this.year - pickedYear > 18){
                dobView.setText(String.valueOf(pickedYear) + "-"
                        + String.valueOf(pickedMonth) + "-" + String.valueOf(pickedDay));
            }
            else
                Toast.makeText(ActivityProfile_new.this, "must be 12 year old.", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Only records the chosen hour and minute in the public fields.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new
            TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            pickedHour = hourOfDay;
            pickedMinute = minute;
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		PrefsHelper.getString(this, "loginIdKey", "");
		String fullName = PrefsHelper.getString(this, "loginNameKey", "");
		String savedDob = PrefsHelper.getString(this, "loginDOBKey", "");
		String savedGender = PrefsHelper.getString(this, "loginGenderKey", "");
		// These seeds are the picker start values if the birthday text never parses.
		final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        location = "";
        // Runs before the field is assigned below because it looks the spinner up itself; it also
        // replaces the empty location with the saved city.
        setupLocationSpinner();
		dobView = (TextView) findViewById(R.id.tv_dob);
		locationSpinner = (Spinner) findViewById(R.id.sp_location);
		nameInput = (EditText) findViewById(R.id.et_user_name);
		nameInput.setVisibility(View.VISIBLE);
		nameInput.setText(fullName);
        // A saved birthday may carry more than the date, so only its first ten characters, the
        // yyyy-MM-dd part, are shown; an empty value or the all-zero date shows nothing.
        if ( savedDob.equalsIgnoreCase("") || savedDob.substring(0, 10).equalsIgnoreCase("0000-00-00")){
            dobView.setText("");
        }
		else
            dobView.setText(savedDob.substring(0, 10));
		maleBox = (CheckBox)findViewById(R.id.checkBox_male);
		femaleBox = (CheckBox)findViewById(R.id.checkBox_female);
		// Any saved value other than male or female, compared without case, leaves both boxes
		// unchecked.
		if (savedGender.equalsIgnoreCase("male")){
            maleBox.setChecked(true);
        }
		else if (savedGender.equalsIgnoreCase("female")){
            femaleBox.setChecked(true);
        }
		registerButton = (Button)findViewById(R.id.btn_user_register1);
		this.setTitle("Profile");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The boxes act as a pair: checking one clears the other, but clicking a checked box
        // clears it, so neither may end up checked.
        maleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleBox.setChecked(false);
            }
        });
        femaleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleBox.setChecked(false);
            }
        });
        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar = Calendar.getInstance();
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    // When the text is empty or not in yyyy-MM-dd form, the exception is only
                    // printed and the calendar keeps the current date, so the picker opens on
                    // today.
                    calendar.setTime(parser.parse(dobView.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects:
                // "2000-05-17" gives year 2000, month 4 and day 17.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        ActivityProfile_new.this,
                        R.style.AlertDialog,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar now = Calendar.getInstance();
                                // The limit is now minus twelve years, time of day included, while
                                // the picked date sits at midnight. A birthday on the same
                                // calendar day twelve years back is therefore earlier than the
                                // limit and is accepted.
                                now.add(Calendar.YEAR, -12);
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        "yyyy-MM-dd", Locale.US);
                                // The birthday has to be at least twelve years before today,
                                // day included.
                                if (!new GregorianCalendar(year, monthOfYear, dayOfMonth).after(now)){
                                    // Only the date fields change; formatting with yyyy-MM-dd
                                    // drops the time the calendar carries.
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    dobView.setText(formatter.format(calendar.getTime()));}
                                else {
                                    Toast.makeText(ActivityProfile_new.this, "must be 12 year old.", Toast.LENGTH_LONG).show();
                                    dobView.setText("");
                                }
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With neither box checked the gender stays empty, and the validation below refuses it.
				if (maleBox.isChecked()){
                    gender = "male";
                }
				else {
                    gender = femaleBox.isChecked() ? "female" : "";
                }
				// The name is trimmed before it is checked and sent, so a name of only spaces
				// counts as missing.
				name = nameInput.getText().toString().trim();
				dob = dobView.getText().toString();
                // While the first entry "Select City" is selected, no city is chosen.
                location = locationSpinner.getSelectedItemPosition() == 0 ? "" : locationSpinner.getSelectedItem().toString();
                // These preferences are written before validation, so values the checks below
                // refuse are still saved.
                PrefsHelper.putString(ActivityProfile_new.this, "loginLocationKey", location);
                PrefsHelper.putString(ActivityProfile_new.this, "loginGenderKey", gender);
                PrefsHelper.putString(ActivityProfile_new.this, "loginDOBKey", dob);
				// Password, email and phone come from preferences, not from this form; only the
				// phone and password are passed on to the task.
				password = PrefsHelper.getString(ActivityProfile_new.this, "login_pass", "");
				email = PrefsHelper.getString(ActivityProfile_new.this, "loginEmailKey", "");
				String phone = PrefsHelper.getString(ActivityProfile_new.this, "loginPhoneKey", "");
				// The checks run in order: missing name, gender or birthday first, then a missing
				// city for phones starting with "92", then connectivity. Only the first failing
				// check shows its toast.
				if (name.trim().equalsIgnoreCase("") || gender.equalsIgnoreCase("") || dob.equalsIgnoreCase("")){
					Toast.makeText(ActivityProfile_new.this, "Name, gender or birthday info missing", Toast.LENGTH_LONG).show();
				}
                else if(location.equalsIgnoreCase("") && phone.startsWith("92")){
                    Toast.makeText(ActivityProfile_new.this, "Please select city.", Toast.LENGTH_LONG).show();
                }
                else if (NetworkStatus.getInstance(ActivityProfile_new.this).checkConnection()){
					RegisterTask registerTask = new RegisterTask(ActivityProfile_new.this, ActivityProfile_new.this);
					// RegisterTask gets its arguments by position, starting with the operation
					// name "register"; the third position gets an empty string and the last a
					// dash.
					registerTask.execute("register", name, "", phone, password, gender, dob, location, "-");
				}
				else{
					Toast.makeText(ActivityProfile_new.this, "please check your internet connection", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Builds the dialogs requested by id: 0 gives a date picker with dateSetListener, 1 a time
	 * picker in 12-hour mode with timeSetListener. Any other id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this, dateSetListener, year, month, day);
            case 1:
                return new TimePickerDialog(this, timeSetListener, hour, minute, false);
        }
        return null;
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // The home arrow enabled in onCreate closes the screen.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
    /**
     * The screen closes on any result from RegisterTask; result and type are not inspected.
     */
    @Override
    public void onResult(Object result, String type) {
        finish();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Fills the spinner with a "Select City" entry followed by the cities from CityRepository,
     * preselects the saved city and hides the spinner unless the phone starts with "92". The
     * listener keeps location in step with the selection, although the submit handler reads the
     * selection again itself.
     */
    void setupLocationSpinner(){
        locationSpinner = (Spinner) findViewById(R.id.sp_location);

        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                location = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        cityList = new ArrayList<String>();
        cityList.add("Select City");
        cityList.addAll(CityRepository.getCities(this));

        // The layout spinner_list_item draws the closed spinner, while the platform's
        // simple_spinner_dropdown_item draws each row of the open list.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_list_item, cityList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(adapter);

        location = PrefsHelper.getString(this, "loginLocationKey", "");
        // Indexes count the "Select City" entry at 0, so each city's position is one more than in
        // CityRepository's list.
        int position = cityList.indexOf(location);
        locationSpinner.setSelection(position);
        String phone = PrefsHelper.getString(this, "loginPhoneKey", "");
        // the city list is only shown for Pakistani numbers
        if (!phone.startsWith("92"))
            locationSpinner.setVisibility(View.INVISIBLE);
    }
}
