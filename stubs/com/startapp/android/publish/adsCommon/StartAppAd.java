/*
 * Stand-in for the StartApp SDK (not served by any registry): the interstitial switch the app
 * calls. No interstitial is ever shown here.
 */
package com.startapp.android.publish.adsCommon;

public class StartAppAd {
    public static void disableAutoInterstitial() {
    }
}
