/*
 * Start screen with four buttons, each opening one way to sign in or register; open ties a button
 * id to the screen it launches.
 */
package com.ralsavio.iteltv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import tv.iteltv.R;

/**
 * The start page of a viewer who is not signed in: one button for each way in.
 */
public class ActivityStartUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        open(R.id.btnSignIn, SignIn.class);
        open(R.id.btnSignUp, SignUp.class);
        open(R.id.btnPhone, ActivityPhoneNumber.class);
        open(R.id.btnFacebook, ActivityFbLogin.class);
    }

    /**
     * The screen parameter is final so that the anonymous click listener can capture it, and each
     * button gets its own listener.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityStartUp.this, screen));
            }
        });
    }
}
