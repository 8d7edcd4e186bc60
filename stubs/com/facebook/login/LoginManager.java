package com.facebook.login;

/** Stand-in for the Facebook login manager (a sign-in service that is not rebuilt): no one is ever signed in. */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Signs out. */
    public void logOut() {
    }
}
