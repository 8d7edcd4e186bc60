package com.devbrackets.android.exomedia.a;

import android.media.MediaPlayer;

/** Stand-in for the video view's error listener under its shrunk name. */
public interface c {
    boolean a(MediaPlayer mp, int what, int extra);

    boolean a();
}
