/*
 * Reports connectivity and telephony details through one eagerly created shared instance.
 * getInstance must run first because it stores the application context that every other method
 * reads. Each check refreshes the shared fields connected, networkType, phoneNumber and
 * operatorName and returns one of them. Exceptions, such as a SecurityException when the phone
 * number is read without permission, are logged, and the last stored value is returned instead.
 */
package com.ralsavio.iteltv.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkStatus {

    private static NetworkStatus instance = new NetworkStatus();

    static Context appContext;
    ConnectivityManager connectivityManager;
    boolean connected = false;
    String networkType;
    String phoneNumber;
    String operatorName;

    public static NetworkStatus getInstance(Context context) {

        // Storing the application context rather than the caller's keeps an Activity out of this
        // static field; each call overwrites it, and the same instance is returned every time.
        appContext = context.getApplicationContext();

        return instance;
    }

    /**
     * Connected means an active network that is both available and connected; the type gets this
     * class's own labels, unlike getNetworkTypeName, which returns the platform's type name.
     */
    public boolean checkConnection() {
        try {
            connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected();

            if (connected) {

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "Wife";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "MobileData";
                } else {
                    networkType = "Other";
                }
            } else {
                networkType = "No Connection";
            }

            if (appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

                TelephonyManager telephonyManager = ((TelephonyManager) appContext
                        .getSystemService(Context.TELEPHONY_SERVICE));
                phoneNumber = telephonyManager.getLine1Number();
                operatorName = telephonyManager.getNetworkOperatorName();
            }
            // If the telephony lookup throws, connected has already been set, so the catch below
            // still returns the fresh result.
            return connected;
        } catch (Exception e) {
            Log.v("connectivity", e.toString());
        }
        return connected;
    }

    public String getNetworkTypeName() {
        try {
            // Reset first so that a failure before the lookup finishes returns No Connection
            // rather than an older label.
            networkType = "No Connection";

            connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected();

            if (connected) {
                networkType = networkInfo.getTypeName();
            } else {
                networkType = "No Connection";
            }
        } catch (Exception e) {
            Log.v("connectivity", e.toString());
        }
        return networkType;
    }

    @TargetApi(22)
    public String getOperatorName() {
        try {

            TelephonyManager telephonyManager = ((TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE));

            // This value is reported when the device has no telephony feature or the lookup throws
            // after this point.
            operatorName = "unknown";

            if (appContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_TELEPHONY)) {
                phoneNumber = telephonyManager.getLine1Number();
                operatorName = telephonyManager.getNetworkOperatorName();
            }

            return operatorName;
        } catch (Exception e) {
            Log.v("connectivity", e.toString());
        }

        return operatorName;
    }
}
