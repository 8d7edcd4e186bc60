package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the stored session string is still the viewer's, and keeps the app
 * settings that come with the answer. The reply reaches the callback, if any, as "token".
 */
public class SessionValidator {
    private final Activity activity;
    private final ResultCallback callback;

    public SessionValidator(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void validateSession() {
        new FormPost(activity, AppConfig.validateTokenUrl) {
            @Override
            protected void handle(String reply) {
                if (reply == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(reply);
                    for (String setting : new String[]{"playStoreVersion", "show_interstitial_ad", "show_banner_ad"}) {
                        if (json.has(setting)) {
                            PrefsHelper.putString(activity, setting, json.getString(setting));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onResult(reply, "token");
                }
            }
        }.execute("session_string", PrefsHelper.getString(activity, "login_user_api_token", ""));
    }
}
