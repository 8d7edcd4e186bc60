/*
 * Supplies the Cast framework with its options: the receiver application id comes from the app_id
 * string resource, and returning null from getAdditionalSessionProviders adds no session providers
 * beyond the default Cast one.
 */
package com.ralsavio.iteltv.helper;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

import tv.iteltv.R;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.app_id)).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
