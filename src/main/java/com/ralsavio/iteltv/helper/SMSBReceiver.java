/*
 * Turns each received SMS PDU into an SmsMessage and rebroadcasts its body under action
 * SmsMessage.intent.MAIN with extra get_msg, with setPackage limiting delivery to this app. One
 * broadcast goes out per PDU, so a multipart message arrives as several bodies, and a null body is
 * sent as an empty string.
 */
package com.ralsavio.iteltv.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSBReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            Object[] pdus = (Object[]) bundle.get("pdus");
            final SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; i++)
            {
                byte[] pdu = (byte[]) pdus[i];
                messages[i] = SmsMessage.createFromPdu(pdu);
                String message = messages[i].getMessageBody();
                context.sendBroadcast(new Intent("SmsMessage.intent.MAIN").setPackage(context.getPackageName()).putExtra("get_msg", message == null ? "" : message));

            }
        }
    }
}
