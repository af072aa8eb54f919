/*
 * One static check on the active network from the connectivity service. A missing manager or no
 * active network gives false; otherwise the network's connected state decides.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Ads are shown only while the device is online: offline there is nothing to load. */
public class AdVisibility {
    public static boolean shouldShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
