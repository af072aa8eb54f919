/* Stand-in for the ad SDK, which is not served here: called members only; a load succeeds at once. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int width;

    protected AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    /** The same adaptive size under its short name. */
    public static AdSize a(Context context, int width) {
        return getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width);
    }
}
