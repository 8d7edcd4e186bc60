package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-reporting service's start call; the service is not rebuilt, so nothing
 * is reported.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
