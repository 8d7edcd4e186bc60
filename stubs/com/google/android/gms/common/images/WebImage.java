package com.google.android.gms.common.images;

import android.net.Uri;

/** Stand-in for a web image (Cast metadata). */
public class WebImage {
    public WebImage(Uri url) {
    }
}
