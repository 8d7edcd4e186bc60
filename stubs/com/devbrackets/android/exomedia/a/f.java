package com.devbrackets.android.exomedia.a;

/** Stand-in for the video view's state listener under its shrunk name: whether it plays when ready, and the player state. */
public interface f {
    void a(Boolean playWhenReady, int playbackState);
}
