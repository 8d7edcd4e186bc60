package com.google.android.gms.ads;

/** Stand-in for an ad request (an ad service that is not rebuilt). */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
