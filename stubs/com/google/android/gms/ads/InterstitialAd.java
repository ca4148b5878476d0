/*
 * Stand-in for Google Mobile Ads' InterstitialAd (the Play-services ads library is not served):
 * it is never loaded, so it never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Keeps nothing, where Google Mobile Ads stores the unit id that loadAd requests from.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Loads nothing: there is no ad service here. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Always false: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is no ad to show. */
    public void show() {
    }
}
