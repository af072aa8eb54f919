/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

/** An ad error. */
public class b_2 {
}
