package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/** Stand-in for the Cast options provider the app implements. */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
