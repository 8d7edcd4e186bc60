package com.ralsavio.iteltv.api;

import android.content.Context;

import com.ralsavio.iteltv.helper.AppConfig;

/**
 * Registers a viewer, or completes the profile of the viewer whose phone and password are given.
 * Executed with the action, name, e-mail, phone, password, gender, date of birth, city and
 * country; the server's reply (null when the call failed) reaches the callback as "register".
 */
public class RegisterTask extends FormPost {
    private final ResultCallback callback;

    public RegisterTask(Context context, ResultCallback callback) {
        super(context, AppConfig.signUpUrl);
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        return super.doInBackground("action", params[0], "fname", params[1], "email", params[2], "phone_no", params[3],
                "password", params[4], "gender", params[5], "dob", params[6], "city", params[7], "country", params[8]);
    }

    @Override
    protected void handle(String reply) {
        callback.onResult(reply, "register");
    }
}
