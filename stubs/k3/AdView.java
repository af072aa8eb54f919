/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

import android.content.Context;

public class AdView extends com.google.android.gms.ads.AdView {
    public AdView(Context context) {
        super(context);
    }

    public void b(com.google.android.gms.ads.AdRequest adRequest) {
        loadAd(adRequest);
    }
}
