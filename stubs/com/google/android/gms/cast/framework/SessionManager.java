package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast session manager: it has no session, since no device is ever found, so
 * the listeners it is given are never called.
 */
public class SessionManager {
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
    }

    /** The current session: none. */
    public CastSession getCurrentCastSession() {
        return null;
    }
}
