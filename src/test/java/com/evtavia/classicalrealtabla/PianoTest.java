/*
 * Robolectric tests of the piano screen. setUp clears the SoundPlayer singleton, its pool and id
 * maps and the ad flag, so each test starts like a new process, and endLoading makes the loading
 * dialog's thread finish before the next test. Keys only sound after finishLoading has waited for
 * all 88 load requests and reported them loaded. played then polls the pool from the test thread,
 * because playback happens on the player's own thread. Looper time is advanced on the main
 * looper's clock, while loading and playback need real sleeps.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtavia.classicalrealtabla.Song_Selection.Song_Selection_Activity;
import com.evtavia.classicalrealtabla.drumset.DrumSetActivity;
import com.evtavia.classicalrealtabla.pianokeyyboard.Piano_Keyboard_Activity;
import com.evtavia.classicalrealtabla.pianokeyyboard.view.PianoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.sound.SoundPlayer;
import config.AppConfig;
import utils.SharedState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The piano screen, its keyboard view and the sound player behind it. */
@RunWith(RobolectricTestRunner.class)
public class PianoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        // a new process: no sound player yet
        ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
        // The pool and id maps are static and live on between tests in the same JVM; left alone,
        // finishLoading would count ids from an earlier piano.
        SoundPlayer.soundPool = null;
        SoundPlayer.soundIds = new SparseIntArray();
        SoundPlayer.effectIds = new SparseIntArray();
        // The ad flag is shared too: left set, the tabla button would go through the ad path from
        // the start.
        SharedState.adTimeReached = false;
    }

    /**
     * Brings this test's loading dialogs to their end, so that their threads end here rather
     * than toast in a later test (a device ends them with the app's process).
     */
    @After
    public void endLoading() throws InterruptedException {
        // A loading dialog whose progress reaches its maximum lets its thread leave its loop.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).setProgress(((ProgressDialog) dialog).getMax());
            }
        }
        // Waits at most 100 × 10 ms, one second, for those threads to end.
        for (int i = 0; i < 100 && loadingThreads() > 0; i++) {
            Thread.sleep(10);
        }
        // Runs whatever the ending threads posted, such as toasts and dismissals, in this test
        // rather than the next.
        ShadowLooper.idleMainLooper();
    }

    private Piano_Keyboard_Activity piano() throws Exception {
        // Started through Host.launch, so the screen gets the orientation its manifest entry asks
        // for.
        return (Piano_Keyboard_Activity) Host.launch(new Intent(app, Piano_Keyboard_Activity.class)).get();
    }

    /** Waits until all 88 samples were asked for, then reports them loaded. */
    private static void finishLoading() throws InterruptedException {
        // The count is complete at 88, the soundIds and effectIds entries together; the wait is
        // capped at 500 × 10 ms, five seconds.
        for (int i = 0; i < 500 && SoundPlayer.soundIds.size() + SoundPlayer.effectIds.size() < 88; i++) {
            Thread.sleep(10);
        }
        // Reports the loads only after every id is known, so no request is missed.
        Host.finishLoads(SoundPlayer.soundPool);
        // The load callbacks arrive on the main looper and must run before keys can sound.
        ShadowLooper.idleMainLooper();
    }

    /** Whether the sound was played, waiting for the player's thread to have played it. */
    private static boolean played(int sound) throws InterruptedException {
        ShadowSoundPool pool = shadowOf(SoundPlayer.soundPool);
        // Polls at most 100 × 10 ms, so a check that expects false always takes a full second.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            try {
                if (pool.wasResourcePlayed(sound)) {
                    return true;
                }
            } catch (java.util.ConcurrentModificationException playingNow) {
                // the player's thread is adding a playback: look again
            }
        }
        return false;
    }

    private static void touch(PianoView keyboard, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the keyboard reacts only to the action
        // and position.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void keysPlayTheirOwnSoundOnceAllHaveLoaded() throws Exception {
        Piano_Keyboard_Activity piano = piano();
        PianoView keyboard = piano.findViewById(R.id.pv);
        List<String> notes = new ArrayList<>();
        // Each note is recorded as "colour press octave position", so the exact sequence of key
        // events can be compared.
        keyboard.setPianoListener((color, press, octave, position) -> notes.add(color + " " + press + " " + octave + " " + position));
        // The keyboard spans 52 white keys, so key is one white key's width and x = key × (i +
        // 0.5) is the middle of white key i.
        float key = keyboard.getPianoWidth() / 52f;
        // The keyboard is wider than its view, which is what lets it scroll.
        assertTrue(keyboard.getPianoWidth() > keyboard.getLayoutWidth());
        // At 90% of the height a touch lies below the black keys and hits only white ones.
        float low = keyboard.getHeight() * 0.9f;

        // Before loading, the listener still reports "WHITE DOWN 0 0", but no sound is played.
        touch(keyboard, MotionEvent.ACTION_DOWN, key * 0.5f, low);
        assertFalse(played(R.raw.piano_white_00));
        touch(keyboard, MotionEvent.ACTION_UP, key * 0.5f, low);

        finishLoading();
        // 1.5 key widths is white key 1, reported as octave 0, position 1.
        touch(keyboard, MotionEvent.ACTION_DOWN, key * 1.5f, low);
        // A move within the same key produces no event.
        touch(keyboard, MotionEvent.ACTION_MOVE, key * 1.6f, low);
        // Moving into white key 2 reports octave 1, position 0, so octave 0 holds only two white
        // keys.
        touch(keyboard, MotionEvent.ACTION_MOVE, key * 2.5f, low);
        touch(keyboard, MotionEvent.ACTION_UP, key * 2.5f, low);
        // x = one key width is the border between white keys 0 and 1; at 10% of the height that
        // spot is black key 0.
        touch(keyboard, MotionEvent.ACTION_DOWN, key * 1.0f, keyboard.getHeight() * 0.1f);
        assertTrue(played(R.raw.piano_white_01));
        assertTrue(played(R.raw.piano_white_02));
        assertTrue(played(R.raw.piano_black_00));
        assertEquals(List.of("WHITE DOWN 0 0", "WHITE DOWN 0 1", "WHITE MOVE 1 0", "BLACK DOWN 0 0"), notes);

        // the highest key: octave 8's one white key, after 51 others
        keyboard.scroll(100);
        // Scrolled to the end, the view's last pixel is on white key 51, the 52nd.
        touch(keyboard, MotionEvent.ACTION_DOWN, keyboard.getLayoutWidth() - 1, low);
        assertTrue(played(R.raw.piano_white_51));
    }

    @Test
    public void loadingShowsTheDialogAndAFailedLoadGoesHome() throws Exception {
        Piano_Keyboard_Activity piano = piano();
        // The dialog is shown from a post, so the looper must run first.
        ShadowLooper.idleMainLooper();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // An error from the sound player makes the screen toast, start the home screen and finish.
        SoundPlayer.getInstance(piano, null).sendError(new Exception("no decoder"));
        ShadowLooper.idleMainLooper();
        assertEquals("Failed to loading,Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(Home_Play_Activity.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
        assertTrue(piano.isFinishing());
    }

    /** The loading dialogs' threads still running (those of earlier tests' pianos too). */
    private static long loadingThreads() {
        // Counts every live thread with a stack frame from a nested, anonymous or lambda class of
        // the piano activity, all named "Piano_Keyboard_Activity$…"; threads from earlier tests
        // count too.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(Piano_Keyboard_Activity.class.getName() + "$"))).count();
    }

    @Test
    public void loadingDialogClosesAfterItsTimeWithOneToastAndItsThreadEnds() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error is captured, with auto-flush, because an exception on the dialog's thread
        // would only be printed there.
        System.setErr(new PrintStream(printed, true));
        try {
            piano();
            finishLoading();
            ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
            // 50 steps of 200 ms close the dialog; then its thread ends
            for (int i = 0; i < 300 && (loading.isShowing() || loadingThreads() > 0); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper();
            assertFalse(loading.isShowing());
            assertEquals(0, loadingThreads());
            assertEquals("Enjoy Piano Keyboard", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored before the last check, so a failure's output appears normally.
            System.setErr(err);
        }
        // The failure message is the captured text itself, showing any stack trace.
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
    }

    @Test
    public void arrowsMoveTheKeyboardByOneScreenWithinItsEnds() throws Exception {
        Piano_Keyboard_Activity piano = piano();
        SeekBar bar = piano.findViewById(R.id.sb);
        PianoView keyboard = piano.findViewById(R.id.pv);
        // One screen as a percentage of the bar: a 1000-pixel view on a 3000-pixel keyboard gives
        // 1000 × 100 / 3000 = 33.
        int step = keyboard.getLayoutWidth() * 100 / keyboard.getPianoWidth();
        piano.findViewById(R.id.iv_right_arrow).performClick();
        assertEquals(step, bar.getProgress());
        // From 90, one more step would pass 100, so the bar stops at 100.
        bar.setProgress(90);
        piano.findViewById(R.id.iv_right_arrow).performClick();
        assertEquals(100, bar.getProgress());
        // From half a step, one step back would go below 0, so the bar stops at 0.
        bar.setProgress(step / 2);
        piano.findViewById(R.id.iv_left_arrow).performClick();
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void musicButtonPlaysTheTuneKeyByKey() throws Exception {
        Piano_Keyboard_Activity piano = piano();
        finishLoading();
        piano.findViewById(R.id.iv_music).performClick();
        assertTrue(piano.autoPlaying);
        // The tune's first note is white key 23.
        assertTrue(played(R.raw.piano_white_23));
        // D4 first sounds as the twelfth note, about six seconds in
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After 5 seconds of looper time, white key 24 has still not sounded.
        assertFalse(played(R.raw.piano_white_24));
        // 20 more seconds take the tune past D4 and to its end, which clears autoPlaying.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(played(R.raw.piano_white_24));
        assertFalse(piano.autoPlaying);
    }

    @Test
    public void volumeBarSetsTheMusicVolume() throws Exception {
        Piano_Keyboard_Activity piano = piano();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = piano.findViewById(R.id.seekBar1);
        // The bar's maximum equals the stream's, so each step of the bar is one volume unit.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        // a finger on the screen drags the bar from its start to its end
        int[] at = new int[2];
        // The bar's screen position is needed because the touch is sent through the activity, as a
        // finger would be.
        volume.getLocationOnScreen(at);
        float y = at[1] + volume.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Touching one pixel inside the bar's left end sets progress, and so the volume, to 0.
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, y, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Dragging to one pixel inside the right end and lifting sets the maximum.
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, at[0] + volume.getWidth() - 1, y, 0));
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, at[0] + volume.getWidth() - 1, y, 0));
        assertEquals(volume.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void recordsIntoTheMediaStoreAndMyFilesOpensThePianoTab() throws Exception {
        Piano_Keyboard_Activity piano = piano();
        TextView time = piano.findViewById(R.id.textViewTimer);
        piano.findViewById(R.id.record).performClick();
        // Three seconds of looper time move the timer to 00:00:03.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:00:03", time.getText().toString());
        DrumXylophoneTest.stopTakeAndAssertSaved(piano, "recorder", R.id.record);
        // Stopping a take resets the timer to zero.
        assertEquals("00:00:00", time.getText().toString());
        // A second take is started and saved with no time passing.
        piano.findViewById(R.id.record).performClick();
        DrumXylophoneTest.stopTakeAndAssertSaved(piano, "recorder", R.id.record);
        // The first audio row is checked to be a recording stored under the piano folder.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0).contains(Home_Play_Activity.pianoPath));
        }

        piano.onmyfiles(null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming selects instrument 2, the piano, before the recordings screen opens, so that
        // screen opens on the piano tab.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, AppConfig.selectedInstrument);
        assertEquals(My_Recording_Fragment_Activity.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedSongPlaysAndPausesAndLockAndBackWork() throws Exception {
        // The song is added before launch, so the media store already holds it when the screen
        // starts.
        Host.addSong(app, "Raga", "Sitar", 3);
        ActivityController<Activity> screen = Host.launch(new Intent(app, Piano_Keyboard_Activity.class));
        Piano_Keyboard_Activity piano = (Piano_Keyboard_Activity) screen.get();
        // The file button starts the picker for a result.
        piano.findViewById(R.id.btn_select_files).performClick();
        Intent picker = shadowOf(piano).getNextStartedActivityForResult().intent;
        assertEquals(Song_Selection_Activity.class.getName(), picker.getComponent().getClassName());
        // The path the row under Music/Songs/ gets in external storage. It goes back as the
        // "song_uri" extra, a plain path that fileOf takes as a file.
        String song = new File(Environment.getExternalStorageDirectory(), "Music/Songs/Raga.wav").getPath();
        shadowOf(piano).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("song_uri", song));
        // The looper runs so that the player is prepared from the chosen file.
        ShadowLooper.idleMainLooper();
        // Each tap on play toggles between playing and pausing.
        piano.findViewById(R.id.plays).performClick();
        assertTrue(Piano_Keyboard_Activity.songPlayer.isPlaying());
        piano.findViewById(R.id.plays).performClick();
        assertFalse(Piano_Keyboard_Activity.songPlayer.isPlaying());
        // leaving and coming back: a paused song stays paused, a playing one plays on
        screen.pause().resume();
        assertFalse(Piano_Keyboard_Activity.songPlayer.isPlaying());
        // Plays again, so that the next pause and resume finds a playing song.
        piano.findViewById(R.id.plays).performClick();
        screen.pause().resume();
        assertTrue(Piano_Keyboard_Activity.songPlayer.isPlaying());
        // the picker stops the song; cancelled, there is no song to play
        piano.findViewById(R.id.btn_select_files).performClick();
        shadowOf(piano).receiveResult(shadowOf(piano).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        piano.findViewById(R.id.plays).performClick();
        assertEquals("Song not ready or selected!", ShadowToast.getTextOfLatestToast());

        // Locked, the back key is swallowed (onKeyDown returns false) and a toast explains how to
        // unlock.
        piano.findViewById(R.id.img_lock).performClick();
        assertFalse(piano.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Please Press Long To Unlock Screen", ShadowToast.getTextOfLatestToast());
        // A second tap unlocks, so the back button works again.
        piano.findViewById(R.id.img_lock).performClick();
        piano.findViewById(R.id.back).performClick();
        assertEquals(Home_Play_Activity.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAdClockStopsWithTheScreen() throws Exception {
        ActivityController<Activity> screen = Host.launch(new Intent(app, Piano_Keyboard_Activity.class));
        // Two seconds of looper time let the ad clock tick.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int ticks = SharedState.elapsedSeconds;
        screen.pause().stop().destroy();
        // After destroy, three more seconds add no ticks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ticks, SharedState.elapsedSeconds);
    }

    @Test
    public void tablaAndDrumOpenDirectlyBeforeTheAdTimeAndThroughTheAdAfter() throws Exception {
        Piano_Keyboard_Activity piano = piano();
        // Before the ad time, the drum button opens its screen at once.
        piano.findViewById(R.id.iv_pianodrum).performClick();
        assertEquals(DrumSetActivity.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());

        Piano_Keyboard_Activity later = piano();
        // 16 seconds of looper time on a new piano screen set the ad flag.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(SharedState.adTimeReached);
        later.findViewById(R.id.iv_tabla).performClick();
        // the stand-in's ad is shown and closed at once; closing it opens the screen
        assertEquals(Main_Activity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        // After the ad is closed, canShowAd reports true for the screen.
        assertTrue(SharedState.canShowAd(later));
    }
}
