/*
 * Holds at most one loaded RewardedAd at a time. The constructor starts a load, and the load
 * callback stores the ad and, when reload is set, loads again after each dismissal. showAd() takes
 * the ad out before showing it. The reward amount goes to ManageCredits.addCredits only with
 * rewards on and a ManageCredits activity.
 */
package com.valmetro.pitrupaksha.utility;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.valmetro.pitrupaksha.ManageCredits;

/**
 * Loads a full-screen ad for an activity and shows it on showAd(). With rewards on, a reward earned
 * on the credits screen is added to the credits; with reload on, the next ad loads once one closes.
 */
public class InterstitialAdManager {
    private final Context context;
    private final AppCompatActivity activity;
    private final String adUnitId;
    private final boolean rewards;
    private final boolean reload;
    /**
     * Null before the first load finishes, after a failed load, and from showAd() until the next
     * load completes.
     */
    private RewardedAd ad;

    public InterstitialAdManager(Context context, AppCompatActivity activity, String adUnitId, boolean rewards, boolean reload) {
        this.context = context;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.rewards = rewards;
        this.reload = reload;
        load();
    }

    private void load() {
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd loaded) {
                ad = loaded;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (reload) {
                            // The only reload point: with reload off, one manager shows at most
                            // one ad.
                            load();
                        }
                    }
                });
            }
        });
    }

    /** Shows the loaded ad once; nothing shows while none is loaded. */
    public void showAd() {
        if (ad == null) {
            return;
        }
        RewardedAd shown = ad;
        // Cleared before showing, so a second showAd() call cannot show the same ad twice.
        ad = null;
        shown.show(activity, reward -> {
            if (rewards && activity instanceof ManageCredits) {
                ManageCredits.addCredits(reward.getAmount());
            }
        });
    }
}
