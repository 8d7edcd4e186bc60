package com.google.android.gms.ads;

/** Stand-in for an ad request (an ad service that is not rebuilt). */
public class AdRequest {
    /** The error code of a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
