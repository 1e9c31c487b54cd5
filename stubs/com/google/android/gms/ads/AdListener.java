/*
 * Stand-in for the Google Mobile Ads SDK (AdMob, not served by any registry): the ad view's
 * listener, with the member names the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad loaded (never happens here). */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
