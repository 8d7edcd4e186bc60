/*
 * Sets process-wide state once when the application starts. It turns on crash reporting through
 * Fabric and Crashlytics and keeps a static application context and main-thread Handler. It writes
 * a company id to preferences and to AppConfig, records the screen size and density, and registers
 * a ConnectivityReceiver for connectivity changes. The static fields are filled only in onCreate,
 * so code reading them earlier sees null or the defaults.
 */
package com.ralsavio.iteltv;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.ConnectivityReceiver;
import com.ralsavio.iteltv.helper.PrefsHelper;

import io.fabric.sdk.android.Fabric;

public class ApplicationItelPlayer extends Application {

    public static Context appContext = null;
    /**
     * Posts to the main looper; volatile so other threads see the value set in onCreate.
     */
    public static volatile Handler mainHandler = null;

    private static ApplicationItelPlayer instance;
    /**
     * Filled in place by updateScreenSize; stays 0 by 0 if the lookup fails.
     */
    public static  Point screenSize = new Point();

    /**
     * 1.0 until onCreate reads the real density.
     */
    public static float screenDensity = 1.0f;


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        appContext = getApplicationContext();
        mainHandler = new Handler(appContext.getMainLooper());

        // The same id goes to preferences and both AppConfig fields; companyParam is a
        // query-string fragment carrying it.
        PrefsHelper.putString(this, "CompanyIdKey", "20");

        AppConfig.companyParam = "&company_id=20";
        AppConfig.companyId = "20";

        updateScreenSize();
        screenDensity = appContext.getResources().getDisplayMetrics().density;
        // Registered on the application context, so the receiver lives as long as the process.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


    }

    public static synchronized ApplicationItelPlayer getInstance() {
        return instance;
    }


    /**
     * The listener goes into a static field of ConnectivityReceiver, so a later call replaces the
     * earlier listener.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        ConnectivityReceiver.listener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Needs appContext, so it only works after onCreate; any exception leaves screenSize
     * unchanged.
     */
    public static void updateScreenSize() {
        try {
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    // Before API 13 the deprecated width and height getters are used; later
                    // versions fill the Point through getSize.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                        screenSize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(screenSize);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
