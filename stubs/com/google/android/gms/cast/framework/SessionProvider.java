package com.google.android.gms.cast.framework;

/** Stand-in for a Cast session provider (the app gives none). */
public abstract class SessionProvider {
}
