package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.model.Advertisement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the ads the players may show, reported as "Ads". A failed call reports nothing, so the
 * ads already loaded stay.
 */
public class AdsFetcher {
    private final Activity activity;
    private final ResultCallback callback;

    public AdsFetcher(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** An empty channel id asks for every ad. */
    public void fetchAds(String channelId) {
        new FormPost(activity, AppConfig.adsUrl) {
            @Override
            protected void handle(String reply) {
                if (reply == null) {
                    return;
                }
                try {
                    callback.onResult(Advertisement.fromJsonArray(new JSONObject(reply).getJSONArray("Ads")), "Ads");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute("channel_id", channelId);
    }
}
