// Stand-in for Google Mobile Ads' InterstitialAd: loads nothing and never shows (no listener is set by the app, so there is nobody to tell).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "stand-in: no interstitial for " + adUnitId);
    }
}
