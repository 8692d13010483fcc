/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which is not served here: only the
 * members the app calls. It sends no request and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Marks the ad loaded and tells the listener, as the SDK does once an ad arrives. */
    public void loadAd(AdRequest request) {
        // Succeeds at once here; the SDK loads asynchronously and can fail.
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}
