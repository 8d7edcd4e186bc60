package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/** Stand-in for the Cast remote media player under its shrunk name (only a session, which never exists here, has one). */
public abstract class f {
    /** Listens to the remote player: a() status updated, the others metadata, queue, preload, sent and ad breaks. */
    public interface a_2 {
        void a();

        void b();

        void c();

        void d();

        void e();

        void f();
    }

    public abstract void a(a_2 listener);

    public abstract void b(a_2 listener);

    /** Loads the media on the device, playing or not, from the position. */
    public abstract void a(MediaInfo media, boolean autoplay, long position);

    /** Seeks to the position. */
    public abstract void a(long position);
}
