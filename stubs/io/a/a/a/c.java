package io.a.a.a;

import android.content.Context;

import io.fabric.sdk.android.Fabric;

/** Stand-in for the crash-reporting service's start call under its shrunk name. */
public class c {
    public static void a(Context context, com.b.a.a_2 kit) {
        Fabric.with(context, kit);
    }
}
