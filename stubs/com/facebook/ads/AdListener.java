/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): the native ad's
 * listener, with the member names the app overrides.
 */
package com.facebook.ads;

public interface AdListener {
    /** The ad loaded (never happens here). */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    /** The ad was clicked. */
    void b(Ad ad);

    /** The ad logged an impression. */
    void c(Ad ad);
}
