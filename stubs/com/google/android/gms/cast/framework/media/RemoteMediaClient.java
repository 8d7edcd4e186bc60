package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/** Stand-in for the Cast remote media player (only a session, which never exists here, has one). */
public abstract class RemoteMediaClient {
    /** Listens to the remote player. */
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    /** Loads the media on the device, playing or not, from the position. */
    public abstract void load(MediaInfo media, boolean autoplay, long position);

    /** Seeks to the position. */
    public abstract void seek(long position);
}
