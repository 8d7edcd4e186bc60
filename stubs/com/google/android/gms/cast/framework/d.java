package com.google.android.gms.cast.framework;

/**
 * Stand-in for a Cast session with a device, under its shrunk name. No device is ever found, so
 * none is ever made; a() is its remote player, f() whether it is connected, g() connecting.
 */
public abstract class d extends f {
    public abstract com.google.android.gms.cast.framework.media.f a();

    public abstract boolean f();

    public abstract boolean g();
}
