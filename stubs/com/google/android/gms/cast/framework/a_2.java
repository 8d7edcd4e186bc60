package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/** Stand-in for the Cast route button helper under its shrunk name: gives the menu's route item. */
public class a_2 {
    public static MenuItem a(Context context, Menu menu, int itemId) {
        return menu.findItem(itemId);
    }
}
