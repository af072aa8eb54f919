/*
 * Picks the first screen from the FIRST_TIME flag, which reads true when it was never stored, then
 * finishes, so back never returns to the launcher.
 */
package com.evtavia.classicalrealtabla;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: the first run goes to the language screen, later runs to the guide.
 */
public class Splash_Activity extends BaseActivity {
    /**
     * 0 on the first run until home opens, 1 later: the language screen shows its back button
     * only at 1.
     */
    public static int pendingCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getSharedPreferences("language_pref", MODE_PRIVATE).getBoolean("FIRST_TIME", true)) {
            pendingCount = 0;
            intent = new Intent(this, Activity_Choose_Language.class);
            // Tells the language screen that the launcher opened it.
            intent.putExtra("FROM_LanguageActivity", "FROM_Splash");
        } else {
            // Later runs skip the language screen, so its back button is available whenever it is
            // opened.
            pendingCount = 1;
            intent = new Intent(this, Guide_Main_Activity.class);
        }
        startActivity(intent);
        finish();
    }
}
