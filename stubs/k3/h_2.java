/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

import android.content.Context;

/** The banner size under its short name. */
public class h_2 extends AdSize {
    h_2(int width) {
        super(width);
    }

    public static h_2 a(Context context, int width) {
        return (h_2) AdSize.a(context, width);
    }
}
