package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Stand-in for the Cast context: one per app, with its session manager. */
public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    /** Called as the activity starts; no device is looked for. */
    public void a(Activity activity, Bundle savedInstanceState) {
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
