/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, so a plain stand-in): the native ad's
 * listener.
 */
package com.facebook.ads;

public interface AdListener {
    /** Never called here. */
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
