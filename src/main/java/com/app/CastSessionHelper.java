package com.app;

import android.app.Activity;

/**
 * Holds the Cast context of the screen that plays, for its Cast session.
 */
public class CastSessionHelper {
    private final com.google.android.gms.cast.framework.b castContext;

    public CastSessionHelper(Activity activity) {
        castContext = com.google.android.gms.cast.framework.b.a(activity);
    }
}
