/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, so a plain stand-in): an ad, as the
 * listeners receive it.
 */
package com.facebook.ads;

public interface Ad {
}
