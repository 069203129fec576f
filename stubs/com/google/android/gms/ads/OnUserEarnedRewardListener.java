/*
 * Stand-in for the ad SDK's reward listener, so that the project builds and runs without the SDK.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
