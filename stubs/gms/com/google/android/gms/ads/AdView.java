/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which is not served here: only the
 * members the app calls. It sends no request and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here; the SDK requests an ad and shows it in this view.
     */
    public void loadAd(AdRequest request) {
    }
}
