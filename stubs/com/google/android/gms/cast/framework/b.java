package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Stand-in for the Cast context under its shrunk name: one per app, with its session manager. */
public class b {
    private static b instance;
    private final SessionManager sessionManager = new SessionManager();

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** Called as the activity starts; no device is looked for. */
    public void a(Activity activity, Bundle savedInstanceState) {
    }

    public SessionManager b() {
        return sessionManager;
    }
}
