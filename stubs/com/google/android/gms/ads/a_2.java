package com.google.android.gms.ads;

/** Stand-in for the ad service's listener under its shrunk name: a() loaded, a(int) failed, b() opened, c() left, d() closed. */
public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
