/*
 * Loads and shows ads for one activity: a bottom banner and an interstitial, each requested with
 * every ID in the devices_id array marked as a test device. The constructor starts both loads at
 * once. showAD later displays the interstitial, either at once or after a delay, but only if it
 * has finished loading. The listener starts a new load each time the interstitial closes, so a
 * later showAD call can find one ready.
 */
package com.misatra.hypnosis;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv {
    private static String TAG = "GAdv";
    private Context myActivity;
    Activity activity;

    public GAdv(Context context) {
        this.myActivity = context;
        // The cast assumes the context is an Activity; any other Context throws ClassCastException
        // here.
        activity = (Activity) myActivity;

        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));
// Create ad request.
        AdRequest.Builder builder = new AdRequest.Builder();
        String[] testers = myActivity.getResources().getStringArray(R.array.devices_id);
        for (int i = 0; i < testers.length; i++) {
            builder.addTestDevice(testers[i]);
        }
        // Declared final so the anonymous listener below can reuse this same request when it
        // reloads.
        final AdRequest adRequest = builder.build();
// Begin loading your interstitial ad.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // Starts the next load as soon as the shown ad closes, so isLoaded can become true
                // again for a later showAD call.
                interstitial.loadAd(adRequest);
            }
        });
        interstitial.loadAd(adRequest);

        //banner
        AdView mAdView = activity.findViewById(R.id.adv_bottom);
        AdRequest.Builder bannerBuilder = new AdRequest.Builder();
        for (int i = 0; i < testers.length; i++) {
            bannerBuilder.addTestDevice(testers[i]);
        }
        AdRequest bannerAdRequest = bannerBuilder.build();
        // The banner view adv_bottom must already be in the activity's content view when this
        // constructor runs.
        mAdView.loadAd(bannerAdRequest);


    }

    /**
     * Created once in the constructor and reused for every reload and show.
     */
    public InterstitialAd interstitial;

    /**
     * delay is in milliseconds. With a delay, isLoaded is checked only when the runnable runs, so
     * an ad that is still loading is skipped rather than waited for.
     */
    public void showAD(int delay) {
        if (delay == 0) {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitial != null && interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }, delay);
        }

    }
}
