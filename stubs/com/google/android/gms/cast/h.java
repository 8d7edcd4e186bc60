package com.google.android.gms.cast;

import com.google.android.gms.common.a.a_2;

/** Stand-in for Cast media metadata under its shrunk name; nothing reads its texts and images. */
public class h {
    public h(int type) {
    }

    public void a(String key, String value) {
    }

    public void a(a_2 image) {
    }
}
