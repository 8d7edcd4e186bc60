package com.ralsavio.iteltv.model;

import android.graphics.Bitmap;

/**
 * A picture with a title, a path, a URL and whether it is selected (a phone contact).
 */
public class ImageItem {
    private Bitmap image;
    private String title, path, url;
    private boolean selected;

    public void setImage(Bitmap image) { this.image = image; }
    public void setTitle(String title) { this.title = title; }
    public void setPath(String path) { this.path = path; }
    public void setUrl(String url) { this.url = url; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
