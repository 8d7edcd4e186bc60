package com.google.android.gms.cast;

import com.google.android.gms.common.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Cast media metadata under its shrunk name: its type, texts and images. */
public class h {
    private final int type;
    private final Map<String, String> texts = new HashMap<>();
    private final List<a_2> images = new ArrayList<>();

    public h(int type) {
        this.type = type;
    }

    public void a(String key, String value) {
        texts.put(key, value);
    }

    public void a(a_2 image) {
        images.add(image);
    }
}
