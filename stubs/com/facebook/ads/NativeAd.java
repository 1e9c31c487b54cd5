/*
 * Stand-in for the Facebook Audience Network SDK's native ad (not served by any registry). No ad is
 * ever served: a load reports NO_FILL to the listener, on the main thread after the caller's code
 * has run, as the SDK reports its results. The getters are named as the app calls them.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: reports the failure to the listener. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    /** The ad icon. */
    public Image c() {
        return null;
    }

    /** The ad title. */
    public String e() {
        return null;
    }

    /** The ad body. */
    public String f() {
        return null;
    }

    /** The call-to-action text. */
    public String g() {
        return null;
    }

    /** The social context text. */
    public String h() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public static class Image {
    }
}
