/*
 * Static state shared across screens, plus one progress dialog held here so any screen can show or
 * remove it; like all dialog calls, showLoader and hideLoader run on the UI thread.
 */
package appstate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import util.AdVisibility;

/**
 * The xylophone's ad counter (adReady once it has counted long enough), the loader shown while an
 * interstitial is requested, and the tabla screen's navigation state.
 */
public class SharedState {
    public static int counter = -1;

    public static boolean adReady = false;

    public static int navigationState = 0;

    private static ProgressDialog loader;

    public static boolean shouldShowAd(Context context) {
        return AdVisibility.shouldShowAds(context);
    }

    public static void showLoader(Activity activity) {
        // Any earlier loader is dismissed first, so at most one is ever held.
        hideLoader();
        loader = new ProgressDialog(activity);
        loader.setMessage("Loading Ad...");
        loader.setCancelable(false);
        loader.show();
    }

    public static void hideLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        loader = null;
    }
}
