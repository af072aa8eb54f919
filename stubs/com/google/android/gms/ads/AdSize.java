/* Stand-in for the ad SDK, which is not served here: called members only; a load succeeds at once. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * Keeps only the width; the real adaptive size also carries a computed height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
