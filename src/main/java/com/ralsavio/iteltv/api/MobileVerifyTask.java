package com.ralsavio.iteltv.api;

import android.app.Activity;
import android.widget.Toast;

import com.ralsavio.iteltv.helper.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the server text a verification code to a phone. Executed with the viewer id, the phone,
 * the code, the operator, a token and the country ISO code; reports true when the code was sent
 * and false when the phone belongs to another account. A failed call shows a toast.
 */
public class MobileVerifyTask extends FormPost {
    private final ResultCallback callback;

    public MobileVerifyTask(Activity activity, ResultCallback callback) {
        super(activity, AppConfig.verifyPhoneUrl);
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        return super.doInBackground("viewer_id", params[0], "phone", params[1], "code", params[2],
                "operator", params[3], "token", params[4], "country", params[5]);
    }

    @Override
    protected void handle(String reply) {
        try {
            callback.onResult(new JSONObject(reply).getBoolean("status"), "verifyphone");
        } catch (JSONException | NullPointerException e) {
            Toast.makeText(context, "please check your internet connection", Toast.LENGTH_LONG).show();
        }
    }
}
