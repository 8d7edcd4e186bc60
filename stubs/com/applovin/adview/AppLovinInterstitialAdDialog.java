package com.applovin.adview;

/** Stand-in for the AppLovin interstitial (an ad service that is not rebuilt): it never has an ad. */
public class AppLovinInterstitialAdDialog {
    /** Whether an ad is showing. */
    public boolean isShowing() {
        return false;
    }

    /** Whether an ad is ready. */
    public boolean isAdReadyToDisplay() {
        return false;
    }
}
