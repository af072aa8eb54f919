/*
 * Callback contract with four hooks: the start of the load, a progress value, success, and failure
 * carrying the exception.
 */
package listener;

/** Told how loading the keyboard's sounds goes. */
public interface LoadAudioListener {
    void onLoadStart();

    void onLoadProgress(int progress);

    void onLoadSuccess();

    void onLoadFailed(Exception e);
}
