// Stand-in for the ad service's rewarded full-screen ad (no ad service here). No ad content: load
// answers on the main looper, show opens a plain dialog saying "Ad", grants the reward, and reports
// the dismissal when that dialog closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback();

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        // Always loads, whatever the unit id; the ad service can report a failed load.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> callback.onAdDismissedFullScreenContent()).show();
        // Rewards at once, not after watching.
        rewardListener.onUserEarnedReward(new RewardItem());
    }
}
