/*
 * Logs each incoming Firebase message: the sender always, and the notification body only when the
 * message carries a notification payload, since data-only messages return null from
 * getNotification.
 */
package com.ralsavio.iteltv.helper;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM Service", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null)
            Log.d("FCM Service", "Notification Message Body: " + remoteMessage.getNotification().getBody());
    }
}
