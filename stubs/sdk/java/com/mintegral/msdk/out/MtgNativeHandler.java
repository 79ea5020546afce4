// Stand-in for Mintegral's MtgNativeHandler: loads nothing; every load answers "no ad" (onAdLoadError on the main looper).
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MtgNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener adListener;
    private NativeListener.NativeTrackingListener trackingListener;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    /** A mutable property map naming the unit; callers add their own keys. */
    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", unitId);
        return map;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.adListener = listener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
        this.trackingListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdLoadError("no ad for unit " + properties.get("unit_id"));
        });
    }
}
