/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, so a plain stand-in): the error a failed
 * load reports.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
