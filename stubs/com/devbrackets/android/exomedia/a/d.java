package com.devbrackets.android.exomedia.a;

/** Stand-in for the video view's prepared listener under its shrunk name. */
public interface d {
    void a();
}
