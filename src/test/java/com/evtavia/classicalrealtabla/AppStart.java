/*
 * A single Robolectric test that walks the app from its launcher intent. Each started activity is
 * launched and the main looper drained, then the screen's name and visible texts are printed. The
 * walk ends when no further screen has been started, and the last screen must be the language
 * chooser.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * The start command: Robolectric is the host. It creates PianoApplication, does the host's part,
 * opens the launcher as a user opening the app would, and follows each screen that opens on its
 * own, printing each screen's name and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String last = null;
        // Host.nextStarted yields the following intent, or null, which ends the loop; last keeps
        // the final screen's name for the assertion.
        for (Intent next = launch; next != null; next = Host.nextStarted(app)) {
            Activity screen = Host.launch(next).get();
            // Draining the main looper lets work the screen has posted run before its texts are
            // read and before the next started intent is looked up.
            ShadowLooper.idleMainLooper();
            last = screen.getClass().getSimpleName();
            System.out.println("== " + last);
            for (String text : Host.texts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
        }
        // With fresh state, the walk must stop on the language chooser.
        assertEquals("Activity_Choose_Language", last);
    }
}
