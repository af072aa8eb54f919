/*
 * Shows an app open ad whenever the app as a whole comes to the foreground, keeping at most one
 * loaded ad in static fields. The constructor registers the instance for per-activity callbacks,
 * which track currentActivity, and as an observer of the process lifecycle, whose start and resume
 * events call showAdIfAvailable. That method shows a cached ad that is less than four hours old,
 * or otherwise starts a load. Dismissing a shown ad clears it and loads the next one.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements androidx.lifecycle.LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * The cached ad, shared by every static method. It is null until a load succeeds, and it is
     * cleared again after a dismissal.
     */
    public static AppOpenAd appOpenAd = null;
    public static boolean isShowingAd = false;

    /**
     * Epoch milliseconds of the last successful load, and 0 before any. isAdAvailable also
     * requires a non-null ad, so the large age this gives at 0 has no effect.
     */
    public static long loadTime = 0;
    public static PianoApplication myApplication = null;
    public static Activity currentActivity = null;

    public AppOpenManager(PianoApplication myApplication) {
        AppOpenManager.myApplication = myApplication;
        AppOpenManager.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Returns at once while a fresh ad is cached, so repeated calls do not stack requests. The ad
     * unit id is read through currentActivity, so a tracked activity is needed when loading. A
     * failed load leaves appOpenAd null, so the next foreground event tries again.
     */
    public static void loadAd() {
        try {
            if (isAdAvailable()) {
                return;
            }

            AdRequest request = createAdRequest();

            // Load new App Open Ad
            AppOpenAd.load(myApplication,
                    currentActivity.getString(R.string.ad_id_appopen),
                    request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            loadTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                        }
                    });
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThan(4);
    }

    /**
     * The age is truncated to whole hours. With hours = 4, an ad loaded 3 h 59 min ago gives 3 and
     * counts as fresh, while one loaded exactly 4 h ago gives 4 and does not.
     */
    private static boolean wasLoadTimeLessThan(long hours) {
        long diffInMs = (new Date()).getTime() - loadTime;
        long diffInHours = diffInMs / (1000L * 60L * 60L);
        return diffInHours < hours;
    }

    public void showAdIfAvailable() {
        // The isShowingAd check keeps the start and resume events, which arrive back to back, from
        // showing the ad twice.
        if (!isShowingAd && isAdAvailable()) {
            try {
                FullScreenContentCallback callback = new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        appOpenAd = null;
                        isShowingAd = false;
                        // Reloads straight after dismissal so that an ad can be ready for the next
                        // foreground event.
                        loadAd();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // appOpenAd is kept after a failed show, so a later event can try the same
                        // ad again while it is under four hours old.
                        isShowingAd = false;
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowingAd = true;
                    }
                };

                appOpenAd.setFullScreenContentCallback(callback);
                // Set before show() too, so an ON_RESUME right after ON_START finds the ad showing.
                isShowingAd = true;
                appOpenAd.show(currentActivity);
            } catch (OutOfMemoryError | RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadAd();
        }
    }

    // Lifecycle events
    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
    public void onResume() {
        showAdIfAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) {
        // Set on both start and resume so the ad is shown over, and the ad unit id is read from,
        // the activity now in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, even one not in front, until the next start or
        // resume sets it again.
        currentActivity = null;
    }
}
