/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

public class AdRequest extends com.google.android.gms.ads.AdRequest {
    public static class Builder {
        public AdRequest g() {
            return new g_2();
        }
    }
}
