// Stand-in for the ad SDK, which no registry here serves: it shows no ad and calls no network.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
