/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members AdManager calls.
 * No ad is ever served: every load reports failure.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
