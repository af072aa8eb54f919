/*
 * Points the shared recordings tab at the piano folder and the piano player screen.
 */
package com.evtavia.classicalrealtabla;

/** The recordings tab of the piano: its folder and its player. */
public class RecordingPianoFragment extends RecordingsFragment2 {
    public RecordingPianoFragment() {
        folder = Home_Play_Activity.pianoPath;
        playerActivity = Play_Piano_Audio_Activity.class;
    }
}
