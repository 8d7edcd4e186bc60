/*
 * Shows a fixed screen while a stream plays on a Cast device: the app name and a playing message
 * fill the two text views of the inflated layout.
 */
package com.ralsavio.iteltv.expandedcontrols;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import tv.iteltv.R;

/**
 * The controls of a stream that plays on a Cast device.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is used only for its tvAppName and tvVersion views, and no version number is
        // shown here.
        setContentView(R.layout.activity_app_version);
        ((TextView) findViewById(R.id.tvAppName)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tvVersion)).setText("Playing on your Cast device");
    }
}
