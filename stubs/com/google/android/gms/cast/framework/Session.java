package com.google.android.gms.cast.framework;

/** Stand-in for a Cast session. */
public abstract class Session {
}
