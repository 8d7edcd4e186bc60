package com.applovin.adview;

/** Stand-in for the AppLovin interstitial (an ad service that is not rebuilt): it never has an ad. */
public class d {
    /** Whether an ad is showing. */
    public boolean a() {
        return false;
    }

    /** Whether an ad is ready. */
    public boolean b() {
        return false;
    }
}
