// Stand-in for Google Mobile Ads' RewardItem: the reward a finished video would grant (the stand-in never grants one).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
