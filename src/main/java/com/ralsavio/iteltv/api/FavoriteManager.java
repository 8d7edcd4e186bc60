package com.ralsavio.iteltv.api;

import android.content.Context;

import com.ralsavio.iteltv.helper.AppConfig;

/**
 * Adds a channel to the viewer's favourites ("add") or takes it off ("remove", "delete").
 */
public class FavoriteManager {
    private final Context context;

    public FavoriteManager(Context context) {
        this.context = context;
    }

    public void updateFavorite(String channelId, String action) {
        new FormPost(context, AppConfig.favouriteChannelUrl).execute("channel_id", channelId, "action", action);
    }

    public void update(String channelId, String action) {
        updateFavorite(channelId, action);
    }
}
