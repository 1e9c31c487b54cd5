/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): the error a failed
 * load reports. The app reads its message as b().
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
