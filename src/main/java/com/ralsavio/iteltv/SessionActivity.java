/*
 * Base activity that checks the stored login session on every resume and forces a logout when the
 * server's reply marks the token invalid. On resume it starts a SessionValidator, but only when
 * NetworkStatus reports a connection, and routes the reply into onSessionResult. The public
 * onResult callback leads to the same method, so both paths share one check. A "token" reply
 * containing "invalid" opens a dialog that cannot be cancelled. Its OK button logs out of Facebook
 * for Facebook-style login names, blanks the stored login preferences, restarts at ActivityStartUp
 * in a fresh task and finishes this activity.
 */
package com.ralsavio.iteltv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.api.SessionValidator;
import com.ralsavio.iteltv.helper.NetworkStatus;
import com.ralsavio.iteltv.helper.PrefsHelper;

import tv.iteltv.R;

/**
 * - base class that handles an invalid session token result
 */
public class SessionActivity extends AppCompatActivity implements ResultCallback {

    @Override
    public void onResume() {
        super.onResume();

        // No validation is started here while offline, so resuming without a connection never
        // shows the dialog from this path.
        if (NetworkStatus.getInstance(this).checkConnection()) {
            // An anonymous callback is passed instead of this, but it only forwards to
            // onSessionResult, so the handling is identical either way.
            new SessionValidator(this, new ResultCallback() {
                @Override
                public void onResult(Object resultData, String resultType) {
                    onSessionResult(resultData, resultType);
                }
            }).validateSession();
        }
    }

    /**
     * Entry point for any code that passes this activity a result through ResultCallback; it gets
     * the same token check as the resume path.
     */
    @Override
    public void onResult(Object resultData, String resultType) {
        onSessionResult(resultData, resultType);
    }

    private void onSessionResult(Object resultData, String resultType) {
        // Only results typed "token", in any case, are examined, and a null or other type is
        // ignored. For this type resultData must be a non-null String, because it is cast and
        // lower-cased.
        if (resultType != null && resultType.equalsIgnoreCase("token")) {
            String response = ((String) resultData).toLowerCase();
            // A lower-cased substring test, so replies such as "Invalid Token" or "session
            // invalid" both open the logout dialog.
            if (response.contains("invalid")) {
                /*
                invalid session token, clear all session data and redirect to start page
                 */
                AlertDialog.Builder builder = new AlertDialog.Builder(SessionActivity.this, R.style.AlertDialog);
                builder.setTitle("Invalid Session Token");
                // With setCancelable(false), back or an outside touch cannot dismiss the dialog;
                // OK is the only way out, and it always logs out.
                builder.setMessage("your login session expired. please login again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                /*
                                check if it is actually a FB user
                                * */
                                String loginName = PrefsHelper.getString(SessionActivity.this, "loginNameKey", "");
                                // Case-insensitive substring match on the stored login name, which
                                // reads as "" when the key was never set.
                                if (loginName.toLowerCase().contains("@fb.com")) {
                                    /*
                                    facebook user
                                    * */
                                    LoginManager.getInstance().logOut();
                                }
                                /*
                                clear all session data and redirect to start page
                                * */
                                PrefsHelper.putString(SessionActivity.this, "loginNameKey", "");
                                // Keys are overwritten with "" rather than removed, so readers
                                // that default to "", such as Splash, see the user as logged out.
                                PrefsHelper.putString(SessionActivity.this, "loginIdKey", "");
                                PrefsHelper.putString(SessionActivity.this, "loginDOBKey", "");
                                PrefsHelper.putString(SessionActivity.this, "loginGenderKey", "");
                                PrefsHelper.putString(SessionActivity.this, "login_phone", "");
                                PrefsHelper.putString(SessionActivity.this, "login_pass", "");
                                PrefsHelper.putString(SessionActivity.this, "loginEmailKey", "");
                                PrefsHelper.putString(SessionActivity.this, "loginPhoneKey", "");
                                PrefsHelper.putString(SessionActivity.this, "loginLocationKey", "");

                                Intent intent = new Intent(SessionActivity.this, ActivityStartUp.class);
                                // NEW_TASK with CLEAR_TASK drops every activity in the current
                                // task, so back cannot return to a logged-in screen. NO_HISTORY
                                // keeps the start page off the back stack once the user leaves it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
