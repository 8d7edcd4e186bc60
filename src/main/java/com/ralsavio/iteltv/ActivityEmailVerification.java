/*
 * A code-entry screen that checks a typed code against the "verification_code" extra it was
 * started with. On a match it returns RESULT_OK to the caller and closes; otherwise it shows a
 * toast and stays open. The action bar's up arrow also closes it.
 */
package com.ralsavio.iteltv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import tv.iteltv.R;

public class ActivityEmailVerification extends AppCompatActivity {

	EditText codeField;
	Button verifyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_varification);
		Fabric.with(this, new Crashlytics());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		codeField = (EditText) findViewById(R.id.et_verification_number);
		verifyButton = (Button) findViewById(R.id.btn_number_varified);

		verifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expected code is read from the launching intent on every click, so the
				// caller must supply this extra; a missing extra would leave expectedCode null and
				// the comparison would throw.
				String expectedCode = getIntent().getStringExtra(
						"verification_code");
				String enteredCode = codeField.getText().toString();
				// The match ignores case, so "ab12" is accepted for an expected "AB12".
				if (expectedCode.equalsIgnoreCase(enteredCode)) {
					Intent i = new Intent();
					// The result carries an empty bundle, so the caller learns only that
					// verification succeeded.
					Bundle args = new Bundle();
					i.putExtras(args);
					setResult(RESULT_OK, i);
					finish();
				} else {
					Toast.makeText(ActivityEmailVerification.this,
							"Invalid Code.", Toast.LENGTH_LONG).show();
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
