// Stand-in for Google Mobile Ads' MobileAds: no ad service is reached; the rewarded video it hands out never has an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "stand-in: ads are not served (app id " + appId + ")");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
