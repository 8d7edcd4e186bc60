/*
 * Shows the activity_fb_login layout and nothing else; it holds no state and defines no behaviour
 * of its own.
 */
package com.ralsavio.iteltv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import tv.iteltv.R;

@SuppressLint("NewApi")
public class ActivityFbLogin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_login);
	}
}
