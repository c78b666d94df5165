// Stand-in for the ad service's full-screen ad callback (no ad service here).
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
