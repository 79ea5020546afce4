// Stand-in for MoPub's MoPubNative: loads nothing; every request answers "no ad" (onNativeFail with NETWORK_NO_FILL on the main looper).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPubNative {
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * The renderer is stored but never used, since no ad ever loads.
     */
    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
        });
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
