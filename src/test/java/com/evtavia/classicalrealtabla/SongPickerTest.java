/*
 * Robolectric tests for Song_Selection_Activity, built after Host.prepare and after any media rows
 * are added. The tests expect only rows flagged as music with a numeric duration to be listed. A
 * click must return the song's path as "song_uri" and finish. The menu must start share and rate
 * intents, and up must finish the screen.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.evtavia.classicalrealtabla.Song_Selection.Song_Selection_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song picker. */
@RunWith(RobolectricTestRunner.class)
public class SongPickerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    /**
     * Inserts a row the picker should be able to reject: IS_MUSIC and the DURATION text are set
     * freely, so the duration may be null or not a number. ".mp3" is appended to the title, e.g.
     * "Ringtone" becomes "Ringtone.mp3".
     */
    private void addRow(String title, int isMusic, String duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Measures and lays the list out at exactly 480 by 2000 pixels so the adapter's rows exist as
     * child views for getChildAt; the adapter count alone needs no layout.
     */
    private ListView songs(Activity picker) {
        ListView list = picker.findViewById(R.id.song_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void listsOnlyMusicWithADurationAndReturnsThePickedPath() throws Exception {
        // One listable song, then three rows that must be left out: one not marked as music, one
        // with no duration and one whose duration is not a number.
        Host.addSong(app, "Raga", "Sitar", 3725);
        addRow("Ringtone", 0, "1000");
        addRow("NoDuration", 1, null);
        addRow("BadDuration", 1, "long");
        Activity picker = Robolectric.buildActivity(Song_Selection_Activity.class).setup().get();
        ListView list = songs(picker);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // The row shows the two names and the time; 3725 becomes 01:02:05, that is 3600 + 120 + 5
        // seconds.
        assertEquals(Arrays.asList("Raga", "Sitar", "01:02:05"), Host.texts(row));

        list.performItemClick(row, 0, 0);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getStringExtra("song_uri").endsWith("Music/Songs/Raga.wav"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void emptyLibraryShowsAnEmptyList() {
        Activity picker = Robolectric.buildActivity(Song_Selection_Activity.class).setup().get();
        assertEquals(0, songs(picker).getAdapter().getCount());
    }

    @Test
    public void upGoesBackAndTheMenuSharesAndRatesTheApp() {
        Activity picker = Robolectric.buildActivity(Song_Selection_Activity.class).setup().get();
        // Each started intent is taken off the shadow's queue in order, so the share intent is
        // read before rate is chosen.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.share_app));
        Intent share = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppConfig.appName + AppConfig.playStoreUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.rate_us));
        assertEquals(AppConfig.playStoreUrl, shadowOf(picker).getNextStartedActivity().getDataString());
        picker.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The looper is idled first, so a finish posted to the main thread also counts.
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
    }
}
