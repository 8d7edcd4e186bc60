package com.facebook.a;

import android.app.Activity;

/** Stand-in for the Facebook app-events logger's activation (a service that is not rebuilt). */
public class g {
    public static void a(Activity activity) {
    }
}
