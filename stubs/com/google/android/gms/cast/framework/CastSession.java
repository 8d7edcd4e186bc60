package com.google.android.gms.cast.framework;

/**
 * Stand-in for a Cast session with a device. No device is ever found, so
 * none is ever made.
 */
public abstract class CastSession extends Session {
    public abstract com.google.android.gms.cast.framework.media.RemoteMediaClient getRemoteMediaClient();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();
}
