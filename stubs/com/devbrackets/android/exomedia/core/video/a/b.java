package com.devbrackets.android.exomedia.core.video.a;

/** Stand-in for the video view's scale types under their shrunk name. */
public enum b {
    NONE
}
