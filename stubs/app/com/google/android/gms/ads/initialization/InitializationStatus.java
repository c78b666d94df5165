// Stand-in for the ad service's initialisation status (not served by Maven).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
