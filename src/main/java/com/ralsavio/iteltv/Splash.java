/*
 * Launcher screen that starts the Facebook SDK, starts a SessionValidator with a null callback,
 * then routes by stored login data. When loginIdKey or loginEmailKey is empty, it waits
 * SPLASH_TIME_OUT milliseconds and then opens ActivityStartUp. Otherwise it opens MainActivityNew
 * at once and finishes. onResult, when called, compares the version stored under playStoreVersion
 * with the installed versionName. If AppConfig.isNewerVersion reports the stored one as newer, it
 * moves to ActivityDownloadLatest in a fresh task.
 */
package com.ralsavio.iteltv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.api.SessionValidator;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;

import tv.iteltv.R;

public class Splash extends Activity implements ResultCallback {
    /**
     * Delay before the logged-out path opens ActivityStartUp: 3000 ms, or three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Created with the activity on the main thread, so the delayed Runnable runs on the UI thread;
     * onDestroy clears it.
     */
    private final Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes the SDK before AppEventsLogger.activateApp uses it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_splash);

        new SessionValidator(this, null).validateSession();

        String loginId = PrefsHelper.getString(Splash.this, "loginIdKey", "");
        String loginEmail = PrefsHelper.getString(Splash.this, "loginEmailKey", "");
        // Skipping the start page needs both an ID and an email. Either one blank, as after
        // SessionActivity clears them, leads to the delayed start-up path.
        if (loginId.equals("") || loginEmail.equalsIgnoreCase("")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Splash.this, ActivityStartUp.class);
                    startActivity(i);
                    finish();
                }
            }, SPLASH_TIME_OUT);
        } else {
            Intent intent = new Intent(Splash.this, MainActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finishActivity(0);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all callbacks stops the delayed Runnable from opening ActivityStartUp after
        // this activity is gone, e.g. when the user backs out during the three seconds.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResult(Object resultData, String resultType) {
        String downloadUpdate = PrefsHelper.getString(this, "downloadUpdateKey", "");
        // A missing stored version defaults to "0".
        String playStoreVersion = PrefsHelper.getString(this, "playStoreVersion", "0");

        try {
            String localVersion = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;

            if (AppConfig.isNewerVersion(playStoreVersion, localVersion)) {
                Intent intent = new Intent(this, ActivityDownloadLatest.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
