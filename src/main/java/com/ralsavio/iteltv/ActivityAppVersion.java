/*
 * Shows the app's name and the installed version name, read from the package manager, with an Up
 * button that closes the screen.
 */
package com.ralsavio.iteltv;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import tv.iteltv.R;

/**
 * Shows the app's name and its installed version.
 */
public class ActivityAppVersion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts empty, so if the package lookup fails the label reads just "Version " and the
        // screen still opens.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvAppName)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tvVersion)).setText("Version " + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow arrives as android.R.id.home, and finishing returns to
        // whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
