package com.google.android.gms.cast.framework;

/** Stand-in for the Cast session listener under its shrunk name. */
public interface h<T extends f> {
    /** Starting. */
    void a(T session);

    /** Start failed. */
    void a(T session, int error);

    /** Started. */
    void a(T session, String sessionId);

    /** Resumed. */
    void a(T session, boolean wasSuspended);

    /** Ending. */
    void b(T session);

    /** Ended. */
    void b(T session, int error);

    /** Resuming. */
    void b(T session, String sessionId);

    /** Resume failed. */
    void c(T session, int error);

    /** Suspended. */
    void d(T session, int reason);
}
