package com.facebook.appevents;

import android.app.Activity;

/** Stand-in for the Facebook app-events logger's activation (a service that is not rebuilt). */
public class AppEventsLogger {
    public static void activateApp(Activity activity) {
    }
}
