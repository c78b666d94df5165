// Stand-in for the ad service's reward (no ad service here): every watched ad earns one credit.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    public int getAmount() {
        return 1;
    }
}
