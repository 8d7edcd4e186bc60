/*
 * A password-recovery screen. It takes a phone number made only of digits, rejects numbers
 * beginning with 0 or +, and sends it with ViewerRequester when a connection is available. The
 * server's reply comes back through onResult and is shown as an alert. The up arrow closes the
 * screen.
 */
package com.ralsavio.iteltv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.api.ViewerRequester;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.NetworkStatus;

import tv.iteltv.R;

public class ActivityForgotPassword extends AppCompatActivity implements
		ResultCallback {
	EditText phoneField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		phoneField = (EditText) findViewById(R.id.et_user_name);

		phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
		
		// Only the digits 0-9 are accepted as typed input, replacing the keypad's usual extra
		// phone symbols.
		DigitsKeyListener inputListener = DigitsKeyListener
				.getInstance("1234567890");

		phoneField.setKeyListener(inputListener);
	}

	public void forgetPasswordClick(View v){
		String phoneNum = phoneField.getText().toString();
		
		// For example "03001234567" is rejected here and nothing is sent. The number must begin
		// with its country code digits instead.
		if(phoneNum.startsWith("0") || phoneNum.startsWith("+")){
			Toast.makeText(
					this,
					"Phone number cannot start from Zero(0) or Plus(+).",
					Toast.LENGTH_LONG)
					.show();
			return;
		}
		// With no connection only a toast is shown and no request is made.
		if (NetworkStatus.getInstance(this)
				.checkConnection()) {

			ViewerRequester viewerRequest = new ViewerRequester(this, this);
			viewerRequest.sendViewerRequest(phoneNum);
		} else {
			Toast.makeText(this,
					"Check your interet connectivity.", Toast.LENGTH_LONG)
					.show();
		}		
	}
	@Override
	public void onResult(Object object, String tag) {
		// The reply is expected to be a plain String message. It is shown as-is whatever it says,
		// so success and failure look the same to this screen.
		String message = (String) object;
		AppConfig.showAlert("Alert", message, this);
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
