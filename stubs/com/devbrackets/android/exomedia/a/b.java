package com.devbrackets.android.exomedia.a;

/** Stand-in for the video view's completion listener under its shrunk name. */
public interface b {
    void a();
}
