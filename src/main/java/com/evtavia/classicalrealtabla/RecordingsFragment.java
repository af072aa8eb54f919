/*
 * Sets only the folder and leaves playerActivity as the parent class sets it.
 */
package com.evtavia.classicalrealtabla;

/** The recordings tab of the drum set: its folder; its rows open the default player. */
public class RecordingsFragment extends RecordingsFragment2 {
    public RecordingsFragment() {
        folder = Home_Play_Activity.recordingRelativePath;
    }
}
