package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's start call (a sign-in service that is not rebuilt). */
public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
