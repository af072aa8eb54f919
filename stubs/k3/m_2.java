/* Stand-in for the ad SDK under the short names the code calls (see com.google.android.gms.ads). */
package k3;

/** A load error. */
public class m_2 extends b_2 {
}
