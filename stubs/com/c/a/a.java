/*
 * Stand-in for the analytics SDK that the app calls as com.c.a.a (not served by any registry).
 * It keeps the init calls and writes each event to the Android log.
 */
package com.c.a;

import android.content.Context;
import android.util.Log;

public class a {
    private static final String TAG = "Analytics";

    public static void a(boolean enabled) {
        Log.d(TAG, "logging " + enabled);
    }

    public static void a(int level) {
        Log.d(TAG, "level " + level);
    }

    public static void a(String version) {
        Log.d(TAG, "version " + version);
    }

    public static void a(Context context, String apiKey) {
        Log.d(TAG, "started for " + context.getPackageName());
    }

    public static void b(String event) {
        Log.i(TAG, event);
    }
}
