/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members AdManager calls.
 * No ad is ever served: every load reports failure.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to start: no ad is served. */
    public static void initialize(Context context) {
    }
}
