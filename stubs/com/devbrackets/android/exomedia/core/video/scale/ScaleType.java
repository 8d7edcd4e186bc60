package com.devbrackets.android.exomedia.core.video.scale;

/** Stand-in for the video view's scale types. */
public enum ScaleType {
    NONE
}
