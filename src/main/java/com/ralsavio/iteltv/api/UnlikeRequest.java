package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;

/**
 * Sets ("1") or clears ("0") the viewer's dislike of a channel; the reply reaches the callback as
 * "unlike".
 */
public class UnlikeRequest extends LikeRequest {
    public UnlikeRequest(Activity activity, ResultCallback callback) {
        super(activity, callback, AppConfig.unlikeChannelUrl, "unlike");
    }
}
