package com.devbrackets.android.exomedia.listener;

/** Stand-in for the video view's completion listener. */
public interface OnCompletionListener {
    void onCompletion();
}
