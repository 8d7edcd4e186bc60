package com.devbrackets.android.exomedia.listener;

/** Stand-in for the video view's prepared listener. */
public interface OnPreparedListener {
    void onPrepared();
}
