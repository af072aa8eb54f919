/* Stand-in for the ad SDK's app-open ad under its short names: a load succeeds at once; show
 * reports shown, then dismissed. */
package m3;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    private k3.l_2 callback;

    /** Load callback: b loaded, a failed. */
    public abstract static class a_3 {
        public abstract void b(a_2 ad);

        public abstract void a(k3.m_2 loadAdError);
    }

    public static void b(Context context, String adUnitId, k3.g_2 request, int orientation, a_3 loadCallback) {
        loadCallback.b(new a_2());
    }

    public void c(k3.l_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
