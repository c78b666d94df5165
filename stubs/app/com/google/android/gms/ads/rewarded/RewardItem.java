// Stand-in for the ad service's reward (not served by Maven): every watched ad earns one credit.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    public int getAmount() {
        return 1;
    }
}
