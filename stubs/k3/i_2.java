/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

import android.content.Context;

/** The banner view under its short name. */
public class i_2 extends AdView {
    public i_2(Context context) {
        super(context);
    }
}
