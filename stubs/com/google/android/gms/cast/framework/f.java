package com.google.android.gms.cast.framework;

/** Stand-in for a Cast session under its shrunk name. */
public abstract class f {
}
