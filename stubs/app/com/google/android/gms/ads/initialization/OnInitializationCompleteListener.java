// Stand-in for the ad service's initialisation callback (not served by Maven).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
