/*
 * Static helpers for the player screens: a one-button alert titled "Error", a portrait check on
 * the current configuration, and the display size in pixels.
 */
package com.ralsavio.iteltv.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Small helpers of the players: an error dialog, and the screen's orientation and size.
 */
public class DialogUtil {

    public static void showErrorDialog(Context context, String message) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle("Error").setMessage(message).setPositiveButton("OK", null).show();
    }

    public static boolean isOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The values follow the current orientation, so width and height swap when the device
        // rotates.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
