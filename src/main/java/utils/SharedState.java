/*
 * Process-wide static flags. canShowAd combines the private adShowing flag with the network check,
 * and adShown and adFinished must bracket each ad so the gate stays closed while one is up.
 */
package utils;

import android.app.Activity;
import android.content.Context;

import util.AdVisibility;

/**
 * The piano's ad gate: the seconds its counter has run, whether that reached the time for an ad,
 * and whether an ad is on screen now.
 */
public class SharedState {
    public static int elapsedSeconds;

    public static boolean adTimeReached = false;

    private static boolean adShowing = false;

    public static boolean canShowAd(Context context) {
        return !adShowing && AdVisibility.shouldShowAds(context);
    }

    public static void adShown(Activity activity) {
        adShowing = true;
    }

    public static void adFinished() {
        adShowing = false;
    }
}
