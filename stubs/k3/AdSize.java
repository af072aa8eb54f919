/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

import android.content.Context;

public class AdSize extends com.google.android.gms.ads.AdSize {
    AdSize(int width) {
        super(width);
    }

    public static AdSize a(Context context, int width) {
        return new h_2(width);
    }
}
