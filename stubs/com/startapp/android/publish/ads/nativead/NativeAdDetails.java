/*
 * Stand-in for the StartApp SDK (not served by any registry): one received native ad, with the
 * members the app reads (none is ever received here).
 */
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;

public interface NativeAdDetails {
    void sendImpression(Context context);

    String getTitle();

    Bitmap getImageBitmap();

    String getDescription();

    float getRating();

    String getPackacgeName();

    String getInstalls();
}
