// Stand-in for the ad SDK, which no registry here serves: it shows no ad and calls no network.
// A load is filled at once; show() counts the showing and closes the ad as a user would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;
    private int timesShown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Counts and closes even when no ad is loaded, while the SDK then shows nothing.
     */
    public void show() {
        loaded = false;
        timesShown++;
        adListener.onAdClosed();
    }

    public int getTimesShown() {
        return timesShown;
    }
}
