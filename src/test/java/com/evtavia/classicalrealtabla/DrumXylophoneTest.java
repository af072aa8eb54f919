/*
 * Robolectric tests for the drum set and xylophone screens. They drive the screens with clicks and
 * synthetic touches, then check the sound pool, media players, recorders, toasts, timer text and
 * the screens started. Private fields are read by name through ReflectionHelpers, so renaming
 * those fields breaks the tests. Helpers share the common flows: faking the song picker's result
 * and toggling playback, stopping a take and checking it was saved, and reading the first audio
 * path from the media store.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtavia.classicalrealtabla.Song_Selection.Song_Selection_Activity;
import com.evtavia.classicalrealtabla.drumset.DrumSetActivity;
import com.evtavia.classicalrealtabla.xylophone.Xylophone_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drum set and the xylophone. */
@RunWith(RobolectricTestRunner.class)
public class DrumXylophoneTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        // adReady is static and survives between tests, and the ad test sets it to true, so it is
        // cleared before every test.
        appstate.SharedState.adReady = false;
    }

    private String startedScreen(Activity from) {
        // Takes the oldest started intent not yet read. If nothing was started, getComponent is
        // called on null and the test fails.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private String recordingPath() {
        // Queries the media store's external audio table for its file path column, and
        // try-with-resources closes the cursor. Only the first row is read, so the take under test
        // must be first; an empty table gives null.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** Picks a song from the picker for the screen and plays and pauses it with its play button. */
    private void pickAndPlay(Activity screen, Intent picker, int playButton, MediaPlayer player) throws Exception {
        // Host.addSong runs before the result arrives. The extra below then hands the screen a
        // path under the external storage directory.
        Host.addSong(app, "Raga", "Sitar", 3);
        // Checks that the button really opened the song picker before faking its answer.
        assertEquals(Song_Selection_Activity.class.getName(), picker.getComponent().getClassName());
        String song = new File(Environment.getExternalStorageDirectory(), "Music/Songs/Raga.wav").getPath();
        // receiveResult delivers RESULT_OK to the screen as if the picker had finished, with the
        // path under the song_uri extra.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("song_uri", song));
        // Idles so that anything the result handler posted has run before play is tapped.
        ShadowLooper.idleMainLooper();
        // The same button toggles playback: the first tap starts it and the second pauses it.
        screen.findViewById(playButton).performClick();
        assertTrue(player.isPlaying());
        screen.findViewById(playButton).performClick();
        assertFalse(player.isPlaying());
    }

    /** The second tap on record shows "Save Successfully" and stops, releases and clears the take's recorder. */
    static void stopTakeAndAssertSaved(Activity screen, String recorderField, int recordButton) {
        // The recorder is taken from the field before the tap, because afterwards the field is
        // null.
        MediaRecorder recorder = ReflectionHelpers.getField(screen, recorderField);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        screen.findViewById(recordButton).performClick();
        assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(ReflectionHelpers.getField(screen, recorderField));
    }

    /** The drum set as a device shows it: landscape, as its manifest entry asks. */
    private DrumSetActivity drums() throws Exception {
        return (DrumSetActivity) Host.launch(new Intent(app, DrumSetActivity.class)).get();
    }

    @Test
    public void drumPadsPlayTheirSamples() throws Exception {
        DrumSetActivity drums = drums();
        // The pool is read from the screen so its shadow can report which resources were played.
        SoundPool pool = ReflectionHelpers.getField(drums, "soundPool");
        Host.finishLoads(pool);
        // pads and sounds are parallel arrays, so pad i must play sound i; for example, index 9
        // pairs R.id.snare with R.raw.snare.
        int[] pads = {R.id.crash_left, R.id.hihat_open, R.id.ride_left, R.id.bell_left, R.id.tom_left, R.id.tom_center,
                R.id.tom_right, R.id.block, R.id.bass_left, R.id.snare, R.id.tambourine};
        int[] sounds = {R.raw.crash1, R.raw.hihat_open, R.raw.ride, R.raw.bell, R.raw.tom1, R.raw.tom2,
                R.raw.tom3, R.raw.block, R.raw.bass, R.raw.snare, R.raw.tambourine};
        for (int i = 0; i < pads.length; i++) {
            // Checking not-played before the tap proves that this tap played the sample, and that
            // no earlier pad played it by mistake.
            assertFalse(shadowOf(pool).wasResourcePlayed(sounds[i]));
            drums.findViewById(pads[i]).performClick();
            assertTrue(shadowOf(pool).wasResourcePlayed(sounds[i]));
        }
    }

    @Test
    public void drumRecordsIntoTheMediaStoreWithTheBlinkingText() throws Exception {
        DrumSetActivity drums = drums();
        TextView time = drums.findViewById(R.id.text);
        TextView label = drums.findViewById(R.id.tvrecording);
        drums.findViewById(R.id.record).performClick();
        // Two idled seconds let two seconds of timer ticks run, so the clock reads 00:00:02.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        assertEquals("Stop Recording", label.getText().toString());
        // A non-null animation on the label is the blinking text.
        assertNotNull(label.getAnimation());
        // The take is in the media store under the path that
        // Home_Play_Activity.recordingRelativePath names.
        assertTrue(recordingPath().contains(Home_Play_Activity.recordingRelativePath));
        stopTakeAndAssertSaved(drums, "mediaRecorder", R.id.record);
        // After stopping, the clock, label and record image all return to their idle state.
        assertEquals("00:00:00", time.getText().toString());
        assertEquals("Recording", label.getText().toString());
        assertEquals(R.drawable.recording, TablaTest.drawableOf(drums, R.id.record));

        // A second take shows that the clock starts again from zero.
        drums.findViewById(R.id.record).performClick();
        // the timer's first tick shows 00:00:00, the next one a second later 00:00:01
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:00", time.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:00:01", time.getText().toString());
        stopTakeAndAssertSaved(drums, "mediaRecorder", R.id.record);
    }

    @Test
    public void drumSongLockRecordingsAndBack() throws Exception {
        DrumSetActivity drums = drums();
        // Play before any song is chosen only shows a toast.
        drums.findViewById(R.id.plays).performClick();
        assertEquals("Song not ready or selected!", ShadowToast.getTextOfLatestToast());
        drums.findViewById(R.id.btn_select_files).performClick();
        // The picker is started for a result, so it is fetched with
        // getNextStartedActivityForResult; the player checked is the screen's static mediaPlayer.
        pickAndPlay(drums, shadowOf(drums).getNextStartedActivityForResult().intent, R.id.plays, DrumSetActivity.mediaPlayer);

        // Tapping the lock swaps the button's image to the lock drawable.
        drums.findViewById(R.id.img_lock).performClick();
        assertEquals(R.drawable.lock, TablaTest.drawableOf(drums, R.id.img_lock));
        drums.findViewById(R.id.img_recod).performClick();
        // Opening recordings from the drum set first sets AppConfig.selectedInstrument to 3.
        assertEquals(3, AppConfig.selectedInstrument);
        assertEquals(My_Recording_Fragment_Activity.class.getName(), startedScreen(drums));
        // Back leaves the screen by starting home.
        drums.onBackPressed();
        assertEquals(Home_Play_Activity.class.getName(), startedScreen(drums));
    }

    /** The xylophone on screen, its window focused once laid out, as on a device. */
    private Xylophone_Activity xylophone() throws Exception {
        // Focus is given once the screen is up. The key test divides the row's measured width, so
        // the row must be laid out by then.
        return (Xylophone_Activity) Host.launch(new Intent(app, Xylophone_Activity.class)).windowFocusChanged(true).get();
    }

    private static void slide(View row, int action, float x) {
        // Synthesises one touch at x along the row, with y fixed at 10 and zero times and meta
        // state, and dispatches it straight to the row view.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void xylophoneKeysPlayOncePerKeyEnteredAndAgainAfterLifting() throws Exception {
        Xylophone_Activity xylophone = xylophone();
        View row = xylophone.findViewById(R.id.teclas2);
        // The row counts as 13 equal keys, so key*0.5 is the centre of the first key and key*12.5
        // the centre of the last.
        float key = row.getMeasuredWidth() / 13f;
        // notePlayers has one slot per key, and a slot is filled only when its key is played.
        MediaPlayer[] players = ReflectionHelpers.getField(xylophone, "notePlayers");
        slide(row, MotionEvent.ACTION_DOWN, key * 0.5f);
        MediaPlayer first = players[0];
        assertEquals(R.raw.audio_01, shadowOf(first).getSourceResId());
        assertTrue(first.isPlaying());
        assertNotNull(xylophone.findViewById(R.id.t00).getAnimation());
        // Moving to 0.9 of the first key stays on that key, so it must not replay and the slot
        // keeps the same player.
        slide(row, MotionEvent.ACTION_MOVE, key * 0.9f);
        assertSame(first, players[0]);
        // Jumping to the thirteenth key plays audio_13 from slot 12. Keys passed over, such as
        // slot 5, stay empty, because only the key under the finger plays.
        slide(row, MotionEvent.ACTION_MOVE, key * 12.5f);
        assertEquals(R.raw.audio_13, shadowOf(players[12]).getSourceResId());
        assertNull(players[5]);
        // After lifting, a fresh press on the first key creates a new player, so each touch
        // replays its key.
        slide(row, MotionEvent.ACTION_UP, key * 12.5f);
        slide(row, MotionEvent.ACTION_DOWN, key * 0.5f);
        assertTrue(players[0] != first && players[0].isPlaying());
    }

    @Test
    public void xylophoneMenuDropsItsButtonsAndEachButtonActs() throws Exception {
        Xylophone_Activity xylophone = xylophone();
        int[] buttons = {R.id.comparte, R.id.mas, R.id.apagar};
        xylophone.findViewById(R.id.menu).performClick();
        // The menu buttons are checked one idled second after the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int button : buttons) {
            assertEquals(View.VISIBLE, xylophone.findViewById(button).getVisibility());
        }
        xylophone.findViewById(R.id.menu).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int button : buttons) {
            assertEquals(View.INVISIBLE, xylophone.findViewById(button).getVisibility());
        }

        // comparte starts a chooser that wraps a share intent, whose text ends with details?id=
        // followed by this package name.
        xylophone.findViewById(R.id.comparte).performClick();
        Intent chooser = shadowOf(xylophone).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        // mas is expected to start an ACTION_VIEW intent and apagar to finish the screen, each
        // checked after one idled second.
        xylophone.findViewById(R.id.mas).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Intent.ACTION_VIEW, shadowOf(xylophone).getNextStartedActivity().getAction());
        xylophone.findViewById(R.id.apagar).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(xylophone.isFinishing());
    }

    @Test
    public void xylophoneRecordsAndSaves() throws Exception {
        Xylophone_Activity xylophone = xylophone();
        TextView time = xylophone.findViewById(R.id.text);
        // Counting from here isolates the toasts that the record tap shows.
        int toasts = ShadowToast.shownToastCount();
        xylophone.findViewById(R.id.start_record).performClick();
        // one recorder, so one "recording started"
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        assertTrue(recordingPath().contains(Home_Play_Activity.xylophonePath));
        // The second tap stops the take, resets the clock and reports the save.
        xylophone.findViewById(R.id.start_record).performClick();
        assertEquals("00:00:00", time.getText().toString());
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());

        // back in the middle of a take stops and saves it
        xylophone.findViewById(R.id.start_record).performClick();
        // The recorder is read while the screen still holds it, so its state can be checked after
        // back.
        MediaRecorder recorder = ReflectionHelpers.getField(xylophone, "mediaRecorder");
        xylophone.onBackPressed();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void xylophonePickerOpensDirectlyUntilTheAdIsDueThenAfterTheAd() throws Exception {
        Xylophone_Activity xylophone = xylophone();
        xylophone.findViewById(R.id.btn_select_files).performClick();
        // Here the player checked is the xylophone's static songPlayer.
        pickAndPlay(xylophone, shadowOf(xylophone).getNextStartedActivityForResult().intent, R.id.play, Xylophone_Activity.songPlayer);

        // A fresh screen is idled for eleven seconds, after which adReady must be true.
        Xylophone_Activity later = xylophone();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(appstate.SharedState.adReady);
        // Even with the ad due, the tap must still end with the picker started for a result.
        later.findViewById(R.id.btn_select_files).performClick();
        assertEquals(Song_Selection_Activity.class.getName(),
                shadowOf(later).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void xylophoneLockRecordingsAndBack() throws Exception {
        Xylophone_Activity xylophone = xylophone();
        xylophone.findViewById(R.id.img_lock).performClick();
        // The lock button puts the task into lock task mode. It is tapped again before recordings
        // are opened.
        assertTrue(((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).isInLockTaskMode());
        xylophone.findViewById(R.id.img_lock).performClick();
        xylophone.findViewById(R.id.recording).performClick();
        // The xylophone marks instrument 4, where the drum set marks 3.
        assertEquals(4, AppConfig.selectedInstrument);
        assertEquals(My_Recording_Fragment_Activity.class.getName(), startedScreen(xylophone));
        xylophone.onBackPressed();
        assertEquals(Home_Play_Activity.class.getName(), startedScreen(xylophone));
    }
}
