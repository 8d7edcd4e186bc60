package com.google.android.gms.common.a;

import android.net.Uri;

/** Stand-in for a web image (Cast metadata) under its shrunk name. */
public class a_2 {
    public a_2(Uri url) {
    }
}
