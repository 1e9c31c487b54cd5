/*
 * Stand-in for the StartApp SDK (not served by any registry): an ad, as the listeners receive it.
 */
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
