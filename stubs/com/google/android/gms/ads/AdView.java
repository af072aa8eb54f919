/* Stand-in for the ad SDK, which is not served here: called members only; a load succeeds at once. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that shows nothing. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Does nothing here; the real banner fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
