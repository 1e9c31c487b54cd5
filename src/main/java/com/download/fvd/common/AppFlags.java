/*
 * Holds one static global switch, false when the class loads, which any code may change.
 */
package com.download.fvd.common;

public final class AppFlags {
    public static boolean enabled;

    static {
        AppFlags.enabled = false;
    }
}
