/*
 * Gives RegisterTask a callback that parses the JSON reply. When "error" is true, the callback
 * shows the server's "msg". Otherwise it stores the new account's fields in the prefs and opens
 * MainActivityNew on a fresh task.
 */
package com.ralsavio.iteltv;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralsavio.iteltv.api.RegisterTask;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a viewer as RegisterTask does, then signs them in as the sign-up form does: keeps the
 * new account in the prefs and opens the main screen. A refused registration shows the server's
 * message.
 */
public class RegistrationTask extends RegisterTask {

    public RegistrationTask(final Context context) {
        super(context, new ResultCallback() {
            @Override
            public void onResult(Object result, String type) {
                try {
                    JSONObject response = new JSONObject((String) result);
                    // A reply with no "error" field throws a JSONException and ends in the
                    // connection toast.
                    if (response.getBoolean("error")) {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The fields are stored one at a time. If a later one such as "password" is
                    // missing, the keys written before it stay stored, but the main screen is not
                    // opened.
                    JSONObject user = response.getJSONObject("user");
                    PrefsHelper.putString(context, "loginEmailVerifyKey", user.getString("email_verified"));
                    PrefsHelper.putString(context, "loginMobileVerifyKey", user.getString("mobile_verified"));
                    PrefsHelper.putString(context, "login_user_api_token", user.getString("session_string"));
                    PrefsHelper.putString(context, "loginIdKey", user.getString("viewer_id"));
                    PrefsHelper.putString(context, "loginNameKey", user.getString("fname"));
                    PrefsHelper.putString(context, "loginEmailKey", user.getString("email"));
                    PrefsHelper.putString(context, "loginPhoneKey", user.getString("phone_no"));
                    PrefsHelper.putString(context, "loginLocationKey", user.getString("city"));
                    PrefsHelper.putString(context, "loginCountry", user.getString("registration_country"));
                    // Set to "3" for every new account instead of being read from the reply.
                    PrefsHelper.putString(context, "profile_completion_alert_frequency", "3");
                    PrefsHelper.putString(context, "rememberPhoneKey", user.getString("phone_no"));
                    PrefsHelper.putString(context, "rememberPassKey", user.getString("password"));
                    Intent intent = new Intent(context, MainActivityNew.class);
                    // NEW_TASK lets a context that is not an activity start the screen, and
                    // CLEAR_TASK with it removes the sign-up screens so Back does not return to
                    // them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } catch (JSONException | NullPointerException e) {
                    Toast.makeText(context, "please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
