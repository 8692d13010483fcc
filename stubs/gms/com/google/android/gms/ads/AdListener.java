/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which is not served here: only the
 * members the app calls. It sends no request and shows no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
