package com.ralsavio.iteltv.api;

import android.app.Activity;

import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.model.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts a view of a channel and reports the viewer's own state for it (favourite, like,
 * dislike) as a Channel, type "user_data"; a failed call reports null.
 */
public class ChannelViewRequest {
    private final Activity activity;
    private final ResultCallback callback;

    public ChannelViewRequest(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** The second argument is not sent (both callers pass it empty). */
    public void requestView(String channelId, String unused) {
        new FormPost(activity, AppConfig.setTotalViewsUrl) {
            @Override
            protected void handle(String reply) {
                Channel channel = null;
                if (reply != null) {
                    try {
                        JSONArray userData = new JSONObject(reply).getJSONArray("user_data");
                        channel = new Channel();
                        channel.setId(channelId);
                        if (userData.length() > 0) {
                            channel.setFavorite(userData.getJSONObject(0).getString("favorite"));
                            channel.setLikeStatus(userData.getJSONObject(0).getString("like_status"));
                            channel.setUnliked(userData.getJSONObject(0).getString("unliked"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        channel = null;
                    }
                }
                callback.onResult(channel, channel == null ? null : "user_data");
            }
        }.execute("channel_id", channelId);
    }

    public void send(String channelId, String unused) {
        requestView(channelId, unused);
    }
}
