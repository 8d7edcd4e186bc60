package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the server e-mail a verification code to an address; its message reaches the callback as
 * "emailverification", and a failed call as a message holding "error".
 */
public class VerificationSender {
    private final Activity activity;
    private final ResultCallback callback;

    public VerificationSender(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void sendVerification(String code, String email, String name) {
        new FormPost(activity, AppConfig.emailVerificationUrl) {
            @Override
            protected void handle(String reply) {
                String message = "Error: check your internet connection";
                try {
                    if (reply != null) {
                        message = new JSONObject(reply).getString("message");
                    }
                } catch (JSONException e) {
                    message = "Error: something went wrong, try again later";
                }
                callback.onResult(message, "emailverification");
            }
        }.execute("code", code, "email", email, "name", name);
    }
}
