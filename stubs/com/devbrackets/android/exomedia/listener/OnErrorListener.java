package com.devbrackets.android.exomedia.listener;

import android.media.MediaPlayer;

/** Stand-in for the video view's error listener. */
public interface OnErrorListener {
    boolean onError(MediaPlayer mp, int what, int extra);

    boolean onError();
}
