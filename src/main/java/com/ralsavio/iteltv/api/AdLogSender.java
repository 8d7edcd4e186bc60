package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;

/**
 * Tells the server that the viewer was shown an ad on a channel; the reply reaches the callback,
 * if any, as "adlog".
 */
public class AdLogSender {
    private final Activity activity;
    private final ResultCallback callback;

    public AdLogSender(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void logAdView(String adId, String channelId) {
        new FormPost(activity, AppConfig.viewerAdLogUrl) {
            @Override
            protected void handle(String reply) {
                if (callback != null) {
                    callback.onResult(reply, "adlog");
                }
            }
        }.execute("ad_id", adId, "channel_id", channelId);
    }
}
