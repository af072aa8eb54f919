/*
 * Launches an activity for a result from a stored activity when run, and does nothing when no
 * intent was given.
 */
package app.launch;

import android.app.Activity;
import android.content.Intent;

final class StartActivityAction extends ResultAction {

    private final Activity activity;

    private final Intent intent;

    private final int requestCode;

    StartActivityAction(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        Intent intent = this.intent;
        if (intent != null) {
            // The result comes back to this activity's onActivityResult tagged with requestCode.
            this.activity.startActivityForResult(intent, this.requestCode);
        }
    }
}
