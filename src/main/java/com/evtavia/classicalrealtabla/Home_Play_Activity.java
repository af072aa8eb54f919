/*
 * Home screen: each button starts one screen, and before opening recordings the instrument choice
 * is reset so that screen starts on the home tab. Each path constant ends in a slash, so a name
 * appended to it lands inside that folder.
 */
package com.evtavia.classicalrealtabla;

import android.content.Intent;
import android.os.Bundle;

import com.evtavia.classicalrealtabla.drumset.DrumSetActivity;
import com.evtavia.classicalrealtabla.pianokeyyboard.Piano_Keyboard_Activity;
import com.evtavia.classicalrealtabla.xylophone.Xylophone_Activity;

import config.AppConfig;

/**
 * Home: opens the four instruments, the recordings screen and the language screen. Holds the
 * folders, relative to the shared storage, that the screens record into and list from.
 */
public class Home_Play_Activity extends BaseActivity {
    public static final String tablaPath = "Music/Tabla/";
    public static final String pianoPath = "Music/Piano/";
    public static final String recordingRelativePath = "Music/DrumSet/";
    public static final String xylophonePath = "Music/Xylophone/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The language screen opened from here shows its back button, which returns here.
        Splash_Activity.pendingCount = 1;
        open(R.id.btn_tabla, Main_Activity.class);
        open(R.id.btn_piano, Piano_Keyboard_Activity.class);
        open(R.id.btn_drum, DrumSetActivity.class);
        open(R.id.btn_xylophone, Xylophone_Activity.class);
        open(R.id.btn_language, Activity_Choose_Language.class);
        findViewById(R.id.btn_recordings).setOnClickListener(view -> {
            // Set on every click, since the field is static and keeps whatever value it was last
            // given.
            AppConfig.selectedInstrument = 0;
            startActivity(new Intent(this, My_Recording_Fragment_Activity.class));
        });
    }

    private void open(int buttonId, Class<?> screen) {
        // Home is not finished here, so back from the opened screen returns to it.
        findViewById(buttonId).setOnClickListener(view -> startActivity(new Intent(this, screen)));
    }
}
