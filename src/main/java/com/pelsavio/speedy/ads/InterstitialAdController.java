/*
 * Loads an AdMob interstitial when constructed with a non-empty unit id and reports readiness
 * through AdLoadedCallback. With an empty or null id no ad object exists, so show() does nothing
 * and isLoaded() returns false. show() displays a loaded ad at once, or waits for a load in
 * progress to finish.
 */
package com.pelsavio.speedy.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdController {
    Context context;
    private InterstitialAd interstitialAd;

    @SuppressLint("MissingPermission")
    public InterstitialAdController(Context context, final AdLoadedCallback callback, String interstitialId) {
        this.context = context;
        if (!TextUtils.isEmpty(interstitialId)) {
            interstitialAd = new InterstitialAd(this.context);
            interstitialAd.setAdUnitId(interstitialId);

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // onAdReady fires only when a load succeeds and the callback is non-null.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (callback != null) {
                        callback.onAdReady();
                    }
                }
            });
        }
    }

    /**
     * The deferred listener replaces the constructor's, so onAdReady is not called for that
     * pending load. If the ad is neither loaded nor loading, the call has no effect.
     */
    public void show() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (interstitialAd.isLoading()) {
                // Show as soon as the pending load finishes
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        interstitialAd.show();
                    }
                });
            }
        }
    }

    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public interface AdLoadedCallback {
        public void onAdReady();
    }
}
