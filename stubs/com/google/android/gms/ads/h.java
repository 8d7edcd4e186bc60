package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad service's start call under its shrunk name. */
public class h {
    public static void a(Context context, String applicationId) {
        MobileAds.initialize(context, applicationId);
    }
}
