/*
 * Stand-in for Google Mobile Ads' AdRequest (the Play-services ads library is not served): the
 * request handed to AdView.loadAd / InterstitialAd.loadAd, which load nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        /**
         * Ignores the device id, which Google Mobile Ads' builder records so that device is served
         * test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
