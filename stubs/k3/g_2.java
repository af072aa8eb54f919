/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

/** The ad request under its short name. */
public class g_2 extends AdRequest {
    public static class a_2 extends AdRequest.Builder {
        @Override
        public g_2 g() {
            return (g_2) super.g();
        }
    }
}
