// Stand-in for MoPub's MoPubStaticNativeAdRenderer: keeps the ViewBinder; nothing is ever rendered, as no ad loads.
package com.mopub.nativeads;

public final class MoPubStaticNativeAdRenderer {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
