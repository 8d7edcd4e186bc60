/*
 * Records the install referrer from a broadcast's referrer extra. referralByKey is cleared before
 * the extras are read, so a previous referrer never survives a broadcast that lacks one, and
 * downloadLatestKey is reset to empty on every broadcast.
 */
package com.ralsavio.iteltv.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RefferalReveiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        PrefsHelper.saveString(context, "referralByKey", "");
        if (extras != null) {
            String referrer = extras.getString("referrer", "");
            if (referrer != null && referrer != "") {
                Log.w("TEST","Referrer is: " + referrer);
                PrefsHelper.saveString(context, "referralByKey", referrer);
            }
        }
        PrefsHelper.saveString(context, "downloadLatestKey", "");
    }
}
