/* Stand-in for the ad SDK, which is not served here: called members only; a load succeeds at once. */
package com.google.android.gms.ads;

/** A load error. */
public class LoadAdError extends AdError {
}
