// Stand-in for Facebook Audience Network's NativeAd: loads nothing; every load answers "no ad".
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }
}
