package com.facebook.login;

/** Stand-in for the Facebook login manager (a sign-in service that is not rebuilt): no one is ever signed in. */
public class m {
    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    /** Signs out. */
    public void b() {
    }
}
