// Stand-in for the ad service's full-screen ad callback (not served by Maven).
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
