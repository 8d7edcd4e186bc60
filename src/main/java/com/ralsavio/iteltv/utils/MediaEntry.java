package com.ralsavio.iteltv.utils;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * A stream to play or cast: its URL, texts, pictures and duration in seconds (0 for a live
 * stream). Its description and content type are not kept: nothing reads them back.
 */
public class MediaEntry {
    private String url;
    private String title;
    private String subtitle;
    private int duration;
    private final ArrayList<String> images = new ArrayList<>();

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setDescription(String description) { }
    public void setContentType(String contentType) { }
    public int getDuration() { return duration; }
    public void addImage(String image) { images.add(image); }
    public String getImage(int index) { return images.get(index); }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        return bundle;
    }

    public static MediaEntry fromBundle(Bundle bundle) {
        MediaEntry entry = new MediaEntry();
        entry.url = bundle.getString("url");
        entry.title = bundle.getString("title");
        entry.subtitle = bundle.getString("subtitle");
        return entry;
    }
}
