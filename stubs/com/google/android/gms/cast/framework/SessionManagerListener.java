package com.google.android.gms.cast.framework;

/** Stand-in for the Cast session listener. */
public interface SessionManagerListener<T extends Session> {
    void onSessionStarting(T session);

    void onSessionStartFailed(T session, int error);

    void onSessionStarted(T session, String sessionId);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);

    void onSessionResuming(T session, String sessionId);

    void onSessionResumeFailed(T session, int error);

    void onSessionSuspended(T session, int reason);
}
