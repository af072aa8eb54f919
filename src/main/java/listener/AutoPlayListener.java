/*
 * Callback contract only: implementers get three notices about the demo tune, and none of them
 * carries data.
 */
package listener;

/** Told when the keyboard's demo tune starts and stops. */
public interface AutoPlayListener {
    void onAutoPlayStarted();

    void onAutoPlayPaused();

    void onAutoPlayStopped();
}
