package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast session manager: keeps the listeners it is given, and has no session,
 * since no device is ever found.
 */
public class SessionManager {
    private final List<h<?>> listeners = new ArrayList<>();

    public <T extends f> void a(h<T> listener, Class<T> type) {
        listeners.add(listener);
    }

    public <T extends f> void b(h<T> listener, Class<T> type) {
        listeners.remove(listener);
    }

    /** The current session: none. */
    public d b() {
        return null;
    }
}
