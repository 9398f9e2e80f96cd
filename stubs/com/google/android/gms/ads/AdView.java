/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members AdManager calls.
 * No ad is ever served: every load reports failure.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner's place: it keeps its unit id and size; a load brings no ad, so it stays empty. */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // Loads nothing and calls no listener; the real view requests an ad.
        removeAllViews();
    }

    public void destroy() {
        removeAllViews();
    }
}
