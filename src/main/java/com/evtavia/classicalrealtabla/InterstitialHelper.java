/*
 * Keeps one interstitial ad object for the whole process and drives it from showAd. Each call
 * stores its callback and preload choice, then shows a loaded ad at once, requests one and shows
 * it on arrival, or reports a skip; the ad listener turns load, open and close events into
 * callback steps. Events always go to whichever callback the latest showAd stored.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the one interstitial of the app and reports its course to the caller's callback.
 */
public class InterstitialHelper {
    /** The course of one showAd call; each step is empty by default. */
    public interface InterstitialCallback {
        default void onAdRequested() {
        }

        default void onAdLoaded() {
        }

        default void onAdShown() {
        }

        default void onAdClosed() {
        }

        default void onAdFailed() {
        }

        default void onAdSkipped() {
        }
    }

    private static InterstitialHelper instance;

    private final InterstitialAd interstitialAd;
    private InterstitialCallback callback;
    /**
     * True only while a showAd call waits for its own load; it tells that load apart from a
     * preload, whose arrival shows nothing and leaves the ad loaded until a later showAd finds it.
     */
    private boolean showWhenLoaded;
    private boolean preloadNext;

    public static InterstitialHelper getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the single instance does not hold on to the
            // first caller's activity.
            instance = new InterstitialHelper(context.getApplicationContext());
        }
        return instance;
    }

    private InterstitialHelper(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showWhenLoaded) {
                    showWhenLoaded = false;
                    callback.onAdLoaded();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (showWhenLoaded) {
                    showWhenLoaded = false;
                    callback.onAdFailed();
                }
            }

            @Override
            public void onAdOpened() {
                callback.onAdShown();
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
                // Only the next request is started here; nothing shows that ad until showAd is
                // called again.
                if (preloadNext) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    /**
     * Shows the ad when one is loaded. Otherwise it requests one and shows it once loaded when
     * loadIfNeeded is set, or reports it skipped. preloadNext loads the next ad once this one is
     * closed.
     */
    public void showAd(Activity activity, InterstitialCallback callback, boolean loadIfNeeded, boolean preloadNext) {
        this.callback = callback;
        this.preloadNext = preloadNext;
        if (interstitialAd.isLoaded()) {
            // An ad that is already loaded skips onAdRequested and onAdLoaded; the callback sees
            // only onAdShown, then onAdClosed.
            interstitialAd.show();
        } else if (loadIfNeeded) {
            showWhenLoaded = true;
            callback.onAdRequested();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            callback.onAdSkipped();
        }
    }
}
