package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad service's start call (an ad service that is not rebuilt). */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
