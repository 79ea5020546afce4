// Stand-in for Facebook Audience Network's NativeAdBase: loads nothing; every load answers "no ad" (onError with NO_FILL on the main looper).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }

    protected final String placementId;
    private NativeAdListener listener;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }
}
