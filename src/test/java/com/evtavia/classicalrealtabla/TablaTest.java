/*
 * Robolectric tests for the two tabla screens, Main_Activity and MainActivity. They cover pads and
 * drum zones playing their SoundPool samples, the lock button, recording into the media store or a
 * WAV file, and a picked song playing across screens. Touches go either straight to a view or
 * through the activity's window at screen coordinates. Tests that involve background threads poll
 * the file system and idle the main looper in bounded loops.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavia.classicalrealtabla.Song_Selection.Song_Selection_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabla screen (Main_Activity) and the other version's tabla screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class TablaTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    /**
     * Sends one ACTION_DOWN at the view's own coordinates, with no matching UP, straight to the
     * view; the tests expect pads to sound on the down alone.
     */
    static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * Gives the resource id Robolectric's shadow recorded for the image view's current drawable,
     * so tests can compare the shown icon with an R.drawable id.
     */
    static int drawableOf(Activity activity, int viewId) {
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A finger on the screen at a point of a view: the view is scrolled until the point is in
     * sight, and the touch goes through the activity's window.
     */
    static void touchOnScreen(Activity activity, View view, float x, float y) {
        // Asks the view's parents to scroll a one-pixel rectangle at the point into sight at once;
        // idling lets any posted scroll run before the position is read.
        view.requestRectangleOnScreen(new Rect((int) x, (int) y, (int) x + 1, (int) y + 1), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The screen point is the view's on-screen origin plus the local offset, e.g. a view at
        // (0, 300) touched at (398, 414) gives (398, 714).
        float screenX = at[0] + x;
        float screenY = at[1] + y;
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertTrue("off the screen", screenX >= 0 && screenX < screen.widthPixels && screenY >= 0 && screenY < screen.heightPixels);
        long now = SystemClock.uptimeMillis();
        // A down and, 50 ms later, an up at one point, sent through the activity so the window
        // routes the tap to whatever view is on top there.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, screenX, screenY, 0));
    }

    static Main_Activity tabla() throws Exception {
        Main_Activity tabla = (Main_Activity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), Main_Activity.class)).get();
        // Loads are finished before returning; the test that skips this step expects touches to
        // stay silent.
        Host.finishLoads(tabla.soundPool);
        return tabla;
    }

    @Test
    public void padsAndZonesPlayTheirSamplesAndZoom() throws Exception {
        Main_Activity tabla = tabla();
        ShadowSoundPool pool = shadowOf(tabla.soundPool);
        touch(tabla.findViewById(R.id.imageViewa), 10, 10);
        assertTrue(pool.wasResourcePlayed(R.raw.chinesegong2));
        assertNotNull(tabla.findViewById(R.id.imageViewa).getAnimation());
        touch(tabla.findViewById(R.id.sound4), 10, 10);
        assertTrue(pool.wasResourcePlayed(R.raw.sound_4));

        // each zone's centre (the middle of its ring outside the next inner box), touched on the
        // screen: the small tabla's three, then the big one's
        View small = tabla.findViewById(R.id.imageTablasmall);
        View big = tabla.findViewById(R.id.imageTabla_big);
        Object[][] zones = {{small, 398f, 414f}, {small, 244f, 410f}, {small, 137f, 359f},
                {big, 469f, 440f}, {big, 303f, 470f}, {big, 166f, 415f}};
        int[] sounds = {R.raw.tablasoundr3, R.raw.tablasoundr2, R.raw.tablasoundr1, R.raw.tablasoundl3, R.raw.tablasoundl2, R.raw.tablasoundl1};
        // Each touch must play its own sample and no other, because the check sound == zone pairs
        // zones[i] with sounds[i]. Overlapping zones or a wrong mapping therefore fail, and
        // clearPlayed keeps earlier touches from counting.
        for (int zone = 0; zone < zones.length; zone++) {
            pool.clearPlayed();
            touchOnScreen(tabla, (View) zones[zone][0], (float) zones[zone][1], (float) zones[zone][2]);
            for (int sound = 0; sound < sounds.length; sound++) {
                assertEquals(sound == zone, pool.wasResourcePlayed(sounds[sound]));
            }
        }
        assertNotNull(big.getAnimation());

        // outside the outer boxes: nothing
        pool.clearPlayed();
        // Neither point may play any of the six zone samples.
        touchOnScreen(tabla, small, 10, 5);
        touchOnScreen(tabla, big, 870, 825);
        for (int sound : sounds) {
            assertFalse(pool.wasResourcePlayed(sound));
        }
    }

    @Test
    public void nothingPlaysBeforeTheSoundsHaveLoaded() {
        // Built directly, skipping the Host.finishLoads step that tabla() takes, so the pad must
        // stay silent.
        Main_Activity tabla = Robolectric.buildActivity(Main_Activity.class).setup().get();
        touch(tabla.findViewById(R.id.imageViewb), 10, 10);
        assertFalse(shadowOf(tabla.soundPool).wasResourcePlayed(R.raw.harp1));
    }

    @Test
    public void lockPinsTheScreenAndSwallowsKeysButLongPresses() throws Exception {
        Main_Activity tabla = tabla();
        tabla.findViewById(R.id.img_lock).performClick();
        ActivityManager manager = (ActivityManager) tabla.getSystemService(Context.ACTIVITY_SERVICE);
        // A first click on the lock must enter lock-task mode and change the icon; a second click
        // must leave it and change the icon back.
        assertTrue(manager.isInLockTaskMode());
        assertEquals(R.drawable.lock, drawableOf(tabla, R.id.img_lock));
        // While locked, onKeyDown answers false for back and a toast asks for a long press.
        assertFalse(tabla.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Please Press Long To Unlock Screen", ShadowToast.getTextOfLatestToast());
        tabla.findViewById(R.id.img_lock).performClick();
        assertFalse(manager.isInLockTaskMode());
        assertEquals(R.drawable.unlock, drawableOf(tabla, R.id.img_lock));
    }

    @Test
    public void recordingGoesIntoTheMediaStoreAndTheTablaTabListsIt() throws Exception {
        Main_Activity tabla = tabla();
        TextView time = tabla.findViewById(R.id.rectime);
        tabla.findViewById(R.id.record).performClick();
        assertFalse(ShadowToast.showedToast("Recording started"));
        // The clock follows looper time: two idle seconds must read 00:00:02, and stopping must
        // reset it to 00:00:00.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:02", time.getText().toString());
        assertEquals(R.drawable.nrecactive, drawableOf(tabla, R.id.record));
        tabla.findViewById(R.id.record).performClick();
        assertEquals("00:00:00", time.getText().toString());
        assertEquals("Recording Save Successfully", ShadowToast.getTextOfLatestToast());

        // The query has no selection, so a count of one means the take is the only row in the
        // whole store.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertTrue(row.getString(0).contains(Home_Play_Activity.tablaPath + "Tabla_"));
            assertTrue(row.getString(1).matches("Tabla_\\d+\\.mp3"));
        }
        Host.describeMedia(app);
        // The files button must set AppConfig.selectedInstrument to 1 and start the recordings
        // screen, which is then built through Host from the started intent.
        tabla.findViewById(R.id.nfiles).performClick();
        assertEquals(1, AppConfig.selectedInstrument);
        Activity recordings = Host.launch(shadowOf(tabla).getNextStartedActivity()).get();
        RecyclerView list = recordings.findViewById(R.id.recycler_view);
        // The list is counted only after idling, so rows delivered by a main-thread post are
        // included.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());

        // back in the middle of a take stops its recorder and its clock
        tabla.findViewById(R.id.record).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MediaRecorder recorder = tabla.mediaRecorder;
        tabla.onBackPressed();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:01", time.getText().toString());
    }

    @Test
    public void pickedSongIsPreparedAndPlaysAndPauses() throws Exception {
        String song = new File(Environment.getExternalStorageDirectory(), "Music/Songs/Raga.wav").getPath();
        Host.addSong(app, "Raga", "Sitar", 3);
        ActivityController<Activity> screen = Host.launch(new Intent(app, Main_Activity.class));
        Main_Activity tabla = (Main_Activity) screen.get();
        tabla.findViewById(R.id.plays).performClick();
        assertEquals("Song not ready or selected!", ShadowToast.getTextOfLatestToast());

        tabla.findViewById(R.id.btn_select_files).performClick();
        // The picker's answer is faked with receiveResult, carrying the path under "song_uri", and
        // idling lets work posted by the result run before play is pressed.
        Intent picker = shadowOf(tabla).getNextStartedActivityForResult().intent;
        assertEquals(Song_Selection_Activity.class.getName(), picker.getComponent().getClassName());
        shadowOf(tabla).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("song_uri", song));
        ShadowLooper.idleMainLooper();
        tabla.findViewById(R.id.plays).performClick();
        // mediaPlayer is static on Main_Activity, so every tabla screen shares one player; this is
        // what lets the reopened screen below find the song still playing.
        assertTrue(Main_Activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.songpause, drawableOf(tabla, R.id.plays));

        // recordings and back: the song plays on in the tabla screen that back opens
        tabla.findViewById(R.id.nfiles).performClick();
        screen.pause();
        Activity recordings = Host.launch(shadowOf(tabla).getNextStartedActivity()).get();
        recordings.onBackPressed();
        // Back from recordings must start a new tabla screen that shows the pause icon and pauses
        // the shared player on a click.
        Activity reopened = Host.launch(shadowOf(recordings).getNextStartedActivity()).get();
        assertTrue(Main_Activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.songpause, drawableOf(reopened, R.id.plays));
        reopened.findViewById(R.id.plays).performClick();
        assertFalse(Main_Activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.songplay, drawableOf(reopened, R.id.plays));

        tabla.onBackPressed();
        assertEquals(Home_Play_Activity.class.getName(), shadowOf(tabla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherVersionPlaysItsTwelveSounds() {
        // started with the media volume off, then turned up: the pads are heard
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume is 0 at start and 7 before the touch, and the sarod must play with a left volume
        // above 0, so a volume read only at start-up would fail.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        MainActivity tabla = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.finishLoads(tabla.soundPool);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        touch(tabla.findViewById(R.id.imageViewf), 10, 10);
        assertTrue(shadowOf(tabla.soundPool).getResourcePlaybacks(R.raw.sarod).get(0).leftVolume > 0);
        touch(tabla.findViewById(R.id.imageTablasmall), 300, 400);
        assertTrue(shadowOf(tabla.soundPool).wasResourcePlayed(R.raw.tablasoundr3));
        tabla.findViewById(R.id.nfiles).performClick();
        assertEquals(1, AppConfig.selectedInstrument);
        assertEquals(My_Recording_Fragment_Activity.class.getName(), shadowOf(tabla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherVersionRecordsTheMicrophoneIntoAWavFile() throws Exception {
        // A fake microphone: each read waits 5 ms, fills every requested short with 0x1234 and
        // reports them all read, so the file gets a known first sample.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                SystemClock.sleep(5);
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = 0x1234;
                }
                return sizeInShorts;
            }
        });
        MainActivity tabla = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabla.findViewById(R.id.record).performClick();
        assertEquals("00:00", ((TextView) tabla.findViewById(R.id.mpRecTime)).getText().toString());
        File folder = new File(Environment.getExternalStorageDirectory(), "ClassicalTabla/input");
        // Waits up to 2 seconds (200 × 10 ms) for the input folder to exist, then records 200 ms
        // more.
        for (int i = 0; i < 200 && !folder.isDirectory(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        tabla.findViewById(R.id.record).performClick();
        File temp = new File(Environment.getExternalStorageDirectory(), "ClassicalTabla/record_temp.raw");
        // After the stop, waits up to 3 seconds (300 × 10 ms) for record_temp.raw to vanish, which
        // the test takes as the WAV being written.
        for (int i = 0; i < 300 && temp.exists(); i++) {
            Thread.sleep(10);
        }
        File[] wavs = folder.listFiles();
        // the timer thread reports the result once its current second is over
        for (int i = 0; i < 40 && !"File has been saved successfully".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            // Idling lets a toast posted from the timer thread show; the loop gives up after 40 ×
            // 50 ms = 2 seconds.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, wavs.length);
        assertFalse(temp.exists());
        assertEquals("File has been saved successfully", ShadowToast.getTextOfLatestToast());
        try (RandomAccessFile wav = new RandomAccessFile(wavs[0], "r")) {
            byte[] header = new byte[48];
            wav.readFully(header);
            ByteBuffer le = ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(header, 0, 4));
            assertEquals(wav.length() - 8, le.getInt(4));
            assertEquals("WAVE", new String(header, 8, 4));
            // Offset 22 holds the channel count, 1, and the byte rate at 28 is 8000 × 1 channel ×
            // 2 bytes = 16000, which matches the 16 bits per sample at 34.
            assertEquals(1, le.getShort(22));
            assertEquals(8000, le.getInt(24));
            assertEquals(16000, le.getInt(28));
            assertEquals(16, le.getShort(34));
            // The data size is the file length minus 44, so the header is exactly 44 bytes and the
            // first sample, 0x1234 read little-endian, follows at 44.
            assertEquals(wav.length() - 44, le.getInt(40));
            assertEquals(0x1234, le.getShort(44));
        }
    }
}
