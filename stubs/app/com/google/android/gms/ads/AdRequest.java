// Stand-in for the ad service's AdRequest (no ad service here): a request that carries no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
