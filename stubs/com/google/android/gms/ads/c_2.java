package com.google.android.gms.ads;

/** Stand-in for an ad request under its shrunk name, built by new c_2.a_2().a(). */
public class c_2 {
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
