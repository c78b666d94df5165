// Stand-in for the ad service's load callback of a rewarded full-screen ad (no ad service here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public abstract void onAdLoaded(RewardedAd ad);
}
