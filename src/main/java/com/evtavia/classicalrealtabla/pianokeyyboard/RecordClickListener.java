/*
 * Drives the piano's record button by calling the activity's stopwatch and recorder methods and
 * setting its timer fields directly, so those members must be reachable from this package.
 */
package com.evtavia.classicalrealtabla.pianokeyyboard;

import android.os.Build;
import android.view.View;

import com.evtavia.classicalrealtabla.R;

/**
 * Toggles recording on each click, as the drum set's record listener does: the first click starts
 * the stopwatch and the recorder, the next stops them and resets the time.
 */
class RecordClickListener implements View.OnClickListener {
    private final Piano_Keyboard_Activity activity;
    /**
     * Only this listener's own clicks flip it.
     */
    private boolean recording = false;

    RecordClickListener(Piano_Keyboard_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!recording) {
            activity.startStopwatch();
            activity.recordButton.setImageResource(R.drawable.nrecactive);
            // Android 10 and later record through MediaStore; older versions call startRecording.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.startRecordingToMediaStore();
            } else {
                activity.startRecording();
            }
            recording = true;
        } else {
            activity.stopRecording();
            // The timer is cancelled before its fields are reset, so no late tick overwrites the
            // 00:00:00 shown below.
            activity.timer.cancel();
            // seconds starts at -1, so the next stopwatch's first tick shows 00:00:00.
            activity.seconds = -1;
            activity.minutes = 0;
            activity.hours = 0;
            activity.timerText.setText("00:00:00");
            activity.recordButton.setImageResource(R.drawable.nrec);
            recording = false;
        }
    }
}
