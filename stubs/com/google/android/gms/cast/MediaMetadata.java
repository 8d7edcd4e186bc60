package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

/** Stand-in for Cast media metadata; nothing reads its texts and images. */
public class MediaMetadata {
    public MediaMetadata(int type) {
    }

    public void putString(String key, String value) {
    }

    public void addImage(WebImage image) {
    }
}
