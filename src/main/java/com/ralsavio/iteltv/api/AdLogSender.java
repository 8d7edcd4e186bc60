package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;

/**
 * Tells the server that the viewer was shown an ad on a channel; nothing waits for the reply.
 */
public class AdLogSender {
    private final Activity activity;

    public AdLogSender(Activity activity, ResultCallback callback) {
        this.activity = activity;
    }

    public void logAdView(String adId, String channelId) {
        new FormPost(activity, AppConfig.viewerAdLogUrl).execute("ad_id", adId, "channel_id", channelId);
    }
}
