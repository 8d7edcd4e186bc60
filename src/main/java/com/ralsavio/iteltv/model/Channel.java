/*
 * Models one channel and turns the server's channel array into these objects. parseList reads each
 * JSON object and encrypts its stream URL through AppConfig.encryptBlowfish, with a key derived
 * from the channel name. It fills optional counters and flags with defaults and copies the
 * viewer's favorite, like and dislike flags from the first user_data entry. Many accessors are
 * aliases that read or write one field, e.g. getLikes and getTotalLikes or getType and getKind.
 * Fields start as "" or "0", so only encryptedUrl and tagline are null on a channel built without
 * parsing.
 */
package com.ralsavio.iteltv.model;

import com.ralsavio.iteltv.helper.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * A TV or radio channel as the server lists it, with the viewer's own state for it. Its stream
 * URL is kept encrypted with a key made from its name. Stored as JSON by AudioStorage.
 */
public class Channel {
    private String id = "";
    private String channelName = "";
    private String channelType = "";
    private String streamType = "";
    /**
     * Only the encrypted form is stored; the plain URL from the JSON is not kept on the object.
     */
    private byte[] encryptedUrl;
    private String categoryId = "";
    private String categoryName = "";
    private String logo = "";
    private String isLive = "0";
    private String isHd = "0";
    private boolean showAd;
    private String totalLikes = "0";
    private String totalUnlike = "0";
    private String totalViews = "0";
    private String kind = "";
    private String extra = "0";
    private String tagline;
    private String favorite = "0";
    private String likeStatus = "0";
    private String unliked = "0";
    private String position = "0";
    private String label = "";

    /** Reads channels in the server's channel form; a malformed entry throws. */
    public static ArrayList<Channel> parseList(JSONArray array) throws JSONException, GeneralSecurityException {
        ArrayList<Channel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Channel channel = new Channel();
            // id, channel_name, channel_type, stream_type, url and logo are required: getString
            // throws JSONException when any is missing, and that aborts the whole list.
            channel.setId(object.getString("id"));
            channel.setChannelName(object.getString("channel_name"));
            channel.setChannelType(object.getString("channel_type"));
            channel.setStreamType(object.getString("stream_type"));
            // The key is the name lowercased with spaces turned into hyphens, e.g. "City News HD"
            // gives "city-news-hd". A cipher failure leaves parseList as GeneralSecurityException.
            channel.setEncryptedUrl(AppConfig.encryptBlowfish(object.getString("channel_name").toLowerCase().replace(" ", "-"),
                    object.getString("url")));
            // optString falls back to "" for an absent key, so a missing is_live or is_hd replaces
            // the field default "0" with "".
            channel.setCategoryId(object.optString("category_id"));
            channel.setCategoryName(object.optString("category_name"));
            channel.setLogo(object.getString("logo"));
            channel.setIsLive(object.optString("is_live"));
            channel.setIsHd(object.optString("is_hd"));
            // Only the text "1" turns ads on; "0", "true" or a missing key leave showAd false.
            channel.setShowAd(object.optString("showAd").equalsIgnoreCase("1"));
            // Counts fall back to "0" explicitly, which matches the field initializers.
            channel.setTotalLikes(object.optString("total_likes", "0"));
            channel.setTotalUnlike(object.optString("total_unlike", "0"));
            channel.setTotalViews(object.optString("total_views", "0"));
            channel.setLabel(object.optString("label"));
            channel.setKind("Channel");
            // Only the first user_data entry is read. When the array is missing or empty,
            // favorite, like and dislike keep their "0" defaults; once an entry is present, each
            // of its three keys is required.
            JSONArray userData = object.optJSONArray("user_data");
            if (userData != null && userData.length() > 0) {
                channel.setFavorite(userData.getJSONObject(0).getString("favorite"));
                channel.setLikeStatus(userData.getJSONObject(0).getString("like_status"));
                channel.setUnliked(userData.getJSONObject(0).getString("unliked"));
            }
            list.add(channel);
        }
        return list;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getName() { return channelName; }

    public String getChannelType() { return channelType; }
    public void setChannelType(String channelType) { this.channelType = channelType; }

    public String getStreamType() { return streamType; }
    public void setStreamType(String streamType) { this.streamType = streamType; }

    public byte[] getEncryptedUrl() { return encryptedUrl; }
    public void setEncryptedUrl(byte[] encryptedUrl) { this.encryptedUrl = encryptedUrl; }

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }

    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }

    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }

    /**
     * isLive and isHd return the stored string flag, not a boolean: "0" by default, or "" when
     * parseList found no key.
     */
    public String isLive() { return isLive; }
    public void setIsLive(String isLive) { this.isLive = isLive; }

    public String isHd() { return isHd; }
    public void setIsHd(String isHd) { this.isHd = isHd; }

    /**
     * isShowAd and isShowAds read the same boolean.
     */
    public boolean isShowAd() { return showAd; }
    public boolean isShowAds() { return showAd; }
    public void setShowAd(boolean showAd) { this.showAd = showAd; }

    public String getTotalLikes() { return totalLikes; }
    public void setTotalLikes(String totalLikes) { this.totalLikes = totalLikes; }
    public String getLikes() { return totalLikes; }
    public void setLikes(String likes) { this.totalLikes = likes; }

    public String getTotalUnlike() { return totalUnlike; }
    public void setTotalUnlike(String totalUnlike) { this.totalUnlike = totalUnlike; }
    public String getUnlikes() { return totalUnlike; }
    public void setUnlikes(String unlikes) { this.totalUnlike = unlikes; }

    public String getTotalViews() { return totalViews; }
    public void setTotalViews(String totalViews) { this.totalViews = totalViews; }
    public String getViews() { return totalViews; }
    public void setViews(String views) { this.totalViews = views; }

    public String getKind() { return kind; }
    public void setKind(String kind) { this.kind = kind; }
    public String getType() { return kind; }

    /** The minutes a fetched stream URL stays valid. */
    public void setExtra(String extra) { this.extra = extra; }
    /**
     * The value is kept as text and stays "0" until setExtra is called.
     */
    public String getValidityMinutes() { return extra; }

    /** When the stream URL was fetched, as "dd-MMM-yyyy HH:mm:ss". */
    public void setTagline(String tagline) { this.tagline = tagline; }
    /**
     * The value is null until setTagline is called, since the field has no initializer.
     */
    public String getStartTime() { return tagline; }

    public String getFavorite() { return favorite; }
    public void setFavorite(String favorite) { this.favorite = favorite; }

    public String getLikeStatus() { return likeStatus; }
    public void setLikeStatus(String likeStatus) { this.likeStatus = likeStatus; }
    public String getLiked() { return likeStatus; }
    public void setLiked(String liked) { this.likeStatus = liked; }

    public String getUnliked() { return unliked; }
    public void setUnliked(String unliked) { this.unliked = unliked; }

    public void setPosition(String position) { this.position = position; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
