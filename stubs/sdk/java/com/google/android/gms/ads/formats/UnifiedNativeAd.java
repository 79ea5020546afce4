// Stand-in for Google Mobile Ads' UnifiedNativeAd: a type only; the stand-in loaders never produce one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
