/*
 * Points the shared recordings tab at the tabla folder and the tabla player screen.
 */
package com.evtavia.classicalrealtabla;

/** The recordings tab of the tabla: its folder and its player. */
public class TablaRecordsFragment extends RecordingsFragment2 {
    public TablaRecordsFragment() {
        folder = Home_Play_Activity.tablaPath;
        playerActivity = Play_Tabla_Audio_Activity.class;
    }
}
