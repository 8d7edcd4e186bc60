/*
 * Holds one ad record read from the server's JSON array of ads. Several accessors are alias pairs
 * over one field, so setViewCount and setTotalPlayCount change the same value.
 */
package com.ralsavio.iteltv.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An ad the players show before a channel: an image page, an audio or a video.
 */
public class Advertisement {
    private String id;
    private String type;
    private String url;
    private String companionUrl;
    private String totalPlayCount;
    private String maxPlayCount;

    /**
     * Every entry needs ad_id, ad_type, ad_url, total_play_count and max_play_count, or getString
     * throws JSONException and no list is returned; an empty array gives an empty list.
     */
    public static ArrayList<Advertisement> fromJsonArray(JSONArray array) throws JSONException {
        ArrayList<Advertisement> ads = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Advertisement ad = new Advertisement();
            ad.id = object.getString("ad_id");
            ad.type = object.getString("ad_type");
            ad.url = object.getString("ad_url");
            // isNull is true both when the key is absent and when its value is JSON null, and in
            // either case the field stays null instead of throwing.
            ad.companionUrl = object.isNull("companion_url") ? null : object.getString("companion_url");
            ad.totalPlayCount = object.getString("total_play_count");
            ad.maxPlayCount = object.getString("max_play_count");
            ads.add(ad);
        }
        return ads;
    }

    public String getId() { return id; }
    public String getAdId() { return id; }

    public String getType() { return type; }
    public String getAdType() { return type; }

    public String getUrl() { return url; }
    public String getAdUrl() { return url; }

    public String getCompanionUrl() { return companionUrl; }

    public String getTotalPlayCount() { return totalPlayCount; }
    public void setTotalPlayCount(String totalPlayCount) { this.totalPlayCount = totalPlayCount; }
    public String getViewCount() { return totalPlayCount; }
    public void setViewCount(String viewCount) { this.totalPlayCount = viewCount; }

    public String getMaxPlayCount() { return maxPlayCount; }
}
