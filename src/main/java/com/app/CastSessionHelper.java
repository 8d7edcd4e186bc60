package com.app;

import android.app.Activity;

/**
 * The Cast helper that the playing screen creates; the screen reads its Cast session from its own
 * Cast context, so the helper holds nothing.
 */
public class CastSessionHelper {
    public CastSessionHelper(Activity activity) {
    }
}
