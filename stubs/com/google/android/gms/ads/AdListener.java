/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; an ad service, so a plain stand-in): the ad view's
 * listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Never called here. */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
