/*
 * A single static helper that passes FLAG_FULLSCREEN as both the flags and the mask, so that flag
 * is the only one it changes on the activity's window.
 */
package util;

import android.app.Activity;
import android.view.WindowManager;

/** Common window setup of a full-screen screen. */
public class ActivitySetup {
    public static void prepare(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
