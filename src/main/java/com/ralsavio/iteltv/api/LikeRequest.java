package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;

/**
 * Sets ("1") or clears ("0") the viewer's like of a channel; the server's reply reaches the
 * callback as "like" (null when the call failed).
 */
public class LikeRequest {
    private final Activity activity;
    private final ResultCallback callback;
    private final String url;
    private final String type;

    public LikeRequest(Activity activity, ResultCallback callback) {
        this(activity, callback, AppConfig.likeChannelUrl, "like");
    }

    LikeRequest(Activity activity, ResultCallback callback, String url, String type) {
        this.activity = activity;
        this.callback = callback;
        this.url = url;
        this.type = type;
    }

    public void send(String channelId, String state) {
        new FormPost(activity, url) {
            @Override
            protected void handle(String reply) {
                callback.onResult(reply, reply == null ? null : type);
            }
        }.execute("channel_id", channelId, "status", state);
    }
}
