/*
 * Implemented by PianoView, which forwards each event to its LoadAudioListener.
 */
package callback;

/** SoundPlayer's load events. */
public interface AutoPlayListener {
    void onLoadStart();

    void onLoadProgress(int progress);

    void onLoadFinished();

    void onLoadError(Exception e);
}
