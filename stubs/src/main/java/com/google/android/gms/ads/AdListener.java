package com.google.android.gms.ads;

/** Stand-in for Google's ads (an ad service, absent here): what an AdView tells about its ad. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
