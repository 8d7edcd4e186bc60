package com.devbrackets.android.exomedia.listener;

/** Stand-in for the video view's state listener: whether it plays when ready, and the player state. */
public interface OnStateChangeListener {
    void onStateChanged(Boolean playWhenReady, int playbackState);
}
