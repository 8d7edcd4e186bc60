package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/** Stand-in for the Cast route button helper: gives the menu's route item. */
public class CastButtonFactory {
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int itemId) {
        return menu.findItem(itemId);
    }
}
