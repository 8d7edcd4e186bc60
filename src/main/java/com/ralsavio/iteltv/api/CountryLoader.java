package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralsavio.iteltv.helper.PrefsHelper;

import java.util.Locale;

/**
 * Finds the viewer's current country from what the device reports (its network, else its SIM,
 * else its locale) and keeps it, with the viewer's city, for the channel requests. Reports the
 * country as "getCountry".
 */
public class CountryLoader {
    private final Activity activity;
    private final ResultCallback callback;

    public CountryLoader(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadCountry() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? "" : telephony.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            country = telephony == null ? "" : telephony.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        country = country.toLowerCase(Locale.US);
        PrefsHelper.putString(activity, "user_current_country", country);
        PrefsHelper.putString(activity, "user_current_city", PrefsHelper.getString(activity, "loginLocationKey", ""));
        callback.onResult(country, "getCountry");
    }
}
