/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

/** Full-screen content callback: b dismissed, c failed to show, e shown. */
public abstract class l_2 {
    public void b() {
    }

    public void c(b_2 adError) {
    }

    public void e() {
    }
}
