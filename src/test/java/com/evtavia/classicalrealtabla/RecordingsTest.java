/*
 * Robolectric tests of the recordings screen, its four tabs and the three recording players. setUp
 * fills the media store with three tabla recordings of 65, 3725 and 2 seconds and one piano
 * recording of 4 seconds. recordings picks the opening tab through AppConfig.selectedInstrument
 * before the screen is built. player taps a row, which sets the shared selected title and URI,
 * then builds a player activity that reads them. Titles appear without their extension, in the
 * order Tabla_3, Tabla_2, Tabla_1, which the player's next and previous steps also follow.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evtavia.classicalrealtabla.pianokeyyboard.Piano_Keyboard_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recordings screen, its four tabs and the three players. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private Application app;
    /**
     * The URI of Tabla_1's row; the share tests compare what is sent against it.
     */
    private Uri tabla1;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        // Cleared so that a selection made in an earlier test does not steer a player here.
        common.SharedState.useSelectedUri = false;
        // 65 seconds shows as 01:05, and 3725 seconds, 1 hour 2 minutes 5 seconds, as 01:02:05.
        tabla1 = Host.addRecording(app, Home_Play_Activity.tablaPath, "Tabla_1.mp3", 65);
        Host.addRecording(app, Home_Play_Activity.tablaPath, "Tabla_3.mp3", 3725);
        Host.addRecording(app, Home_Play_Activity.tablaPath, "Tabla_2.mp3", 2);
        Host.addRecording(app, Home_Play_Activity.pianoPath, "Piano_1.mp3", 4);
    }

    private AppCompatActivity recordings(int instrument) {
        // Must be set before the build, because the screen chooses its tab when it is created.
        AppConfig.selectedInstrument = instrument;
        AppCompatActivity screen = Robolectric.buildActivity(My_Recording_Fragment_Activity.class).setup().get();
        // The looper runs so the list loads its rows.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /**
     * Returns the 1-based number of the tab whose label has the highlight colour, or 0 when none
     * has it.
     */
    private static int highlighted(Activity screen) {
        int[] tabs = {R.id.fragment1, R.id.fragment2, R.id.fragment3, R.id.fragment4};
        for (int i = 0; i < tabs.length; i++) {
            if (((Button) screen.findViewById(tabs[i])).getCurrentTextColor() == Color.parseColor("#F2C02E")) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String startedScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensOnTheInstrumentsTabAndEachTabButtonSwitches() {
        // Instrument 2 opens the piano tab, with its one recording.
        AppCompatActivity screen = recordings(2);
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.layout);
        assertTrue(shown instanceof RecordingPianoFragment);
        assertEquals(2, highlighted(screen));
        assertEquals(1, list(screen).getAdapter().getItemCount());

        // The fourth tab has no rows, so its empty view shows.
        screen.findViewById(R.id.fragment4).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RecordingsFragment2.class, screen.getSupportFragmentManager().findFragmentById(R.id.layout).getClass());
        assertEquals(4, highlighted(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llempty).getVisibility());

        // The first tab lists the three tabla recordings; its empty view turns INVISIBLE, not
        // GONE.
        screen.findViewById(R.id.fragment1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, highlighted(screen));
        assertEquals(3, list(screen).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.llempty).getVisibility());
    }

    @Test
    public void rowsShowTitleDateDurationAndIndexInTitleOrder() {
        // Instrument 0 also opens on the first tab.
        AppCompatActivity screen = recordings(0);
        assertEquals(1, highlighted(screen));
        RecyclerView list = list(screen);
        // A row's texts come in this order: index, title, date, duration.
        List<String> first = Host.texts(list.getChildAt(0));
        assertEquals("1", first.get(0));
        assertEquals("Tabla_3", first.get(1));
        // The date has the form "Month dd, yyyy".
        assertTrue(first.get(2).matches("\\w+ \\d\\d, \\d{4}"));
        // Tabla_3 lasts 3725 seconds, so the duration shows hours as 01:02:05.
        assertEquals("01:02:05", first.get(3));
        assertEquals("Tabla_2", Host.texts(list.getChildAt(1)).get(1));
        // Tabla_1, 65 seconds, is under an hour and shows only minutes and seconds.
        assertEquals("01:05", Host.texts(list.getChildAt(2)).get(3));
    }

    @Test
    public void backAndUpGoToTheInstrumentOrHome() {
        AppCompatActivity piano = recordings(2);
        // Back from the piano's list returns to the piano screen.
        piano.onBackPressed();
        assertEquals(Piano_Keyboard_Activity.class.getName(), startedScreen(piano));
        AppCompatActivity home = recordings(0);
        // Up from instrument 0's list goes home.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Home_Play_Activity.class.getName(), startedScreen(home));
    }

    @Test
    public void menuSharesTheAppAndRatesItOrSaysNothingCanOpenIt() {
        AppCompatActivity screen = recordings(1);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share_app));
        // The shared text is the app name followed directly by the store URL.
        assertEquals(AppConfig.appName + AppConfig.playStoreUrl, shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.rate_us));
        assertEquals(AppConfig.playStoreUrl, shadowOf(screen).getNextStartedActivity().getDataString());
        // From here on, starting an intent that no activity resolves throws; the screen catches
        // this and shows the toast.
        shadowOf(app).checkActivities(true);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.rate_us));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheRowsRecordingAndDeleteAsksFirst() {
        AppCompatActivity screen = recordings(1);
        View row = list(screen).getChildAt(0);
        row.findViewById(R.id.share).performClick();
        // The share is started as a chooser, with the actual send intent inside EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri first = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("audio/*", share.getType());

        row.findViewById(R.id.sharedelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining keeps all four rows.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, count(null));

        row.findViewById(R.id.sharedelete).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes the row's media store entry, leaves three rows and restarts the
        // recordings screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(first));
        assertEquals(3, count(null));
        assertEquals(My_Recording_Fragment_Activity.class.getName(), startedScreen(screen));
    }

    private int count(Uri uri) {
        // With null, every audio row is counted; with a URI, only that row.
        try (Cursor rows = app.getContentResolver().query(uri != null ? uri : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void aRowOpensItsInstrumentsPlayerOnThatRecording() throws Exception {
        AppCompatActivity tabla = recordings(1);
        // Row 1 is Tabla_2, given the Tabla_3, Tabla_2, Tabla_1 order.
        list(tabla).getChildAt(1).findViewById(R.id.itemckicks).performClick();
        assertEquals("Tabla_2", common.SharedState.selectedTitle);
        assertTrue(common.SharedState.useSelectedUri);
        assertEquals(Play_Tabla_Audio_Activity.class.getName(), startedScreen(tabla));

        // A recording under recordingRelativePath is what instrument 3's list shows, and its row
        // opens the xylophone player.
        Host.addRecording(app, Home_Play_Activity.recordingRelativePath, "Drum_1.mp3", 1);
        AppCompatActivity drums = recordings(3);
        list(drums).getChildAt(0).findViewById(R.id.itemckicks).performClick();
        assertEquals(Play_Xylohpne_Audio_Activity.class.getName(), startedScreen(drums));
    }

    private Activity player(Class<? extends Activity> type, String title) throws Exception {
        AppConfig.selectedInstrument = 1;
        AppCompatActivity tabla = recordings(1);
        // Every row whose texts contain the title is tapped, which stores it as the shared
        // selection.
        for (int i = 0; i < list(tabla).getChildCount(); i++) {
            View row = list(tabla).getChildAt(i);
            if (Host.texts(row).contains(title)) {
                row.findViewById(R.id.itemckicks).performClick();
            }
        }
        // The player is built directly rather than from the started intent; it reads the shared
        // selection when created.
        Activity player = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return player;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playerPlaysTheChosenRecordingAndStepsThroughItsList() throws Exception {
        Activity player = player(Play_Tabla_Audio_Activity.class, "Tabla_2");
        // The player's private mediaPlayer field is read by reflection.
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(media.isPlaying());
        assertEquals("Tabla_2", text(player, R.id.play_audio_file_path_editor));
        // Tabla_2 lasts 2 seconds, and the bar's maximum is its length in milliseconds.
        assertEquals("00:02", text(player, R.id.total));
        assertEquals(2000, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
        RecyclerView list = player.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // One second of looper time moves the current time to 00:01.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:01", text(player, R.id.current));

        // next and previous start from the list's first row and wrap at both ends
        player.findViewById(R.id.next).performClick();
        assertEquals("Tabla_2", text(player, R.id.play_audio_file_path_editor));
        player.findViewById(R.id.next).performClick();
        assertEquals("Tabla_1", text(player, R.id.play_audio_file_path_editor));
        player.findViewById(R.id.next).performClick();
        // A third next wraps from the last row, Tabla_1, to the first, Tabla_3, and the total
        // changes to its 01:02:05.
        assertEquals("Tabla_3", text(player, R.id.play_audio_file_path_editor));
        assertEquals("01:02:05", text(player, R.id.total));
        // Previous from the first row wraps to the last, Tabla_1, and updates the shared title.
        player.findViewById(R.id.prev).performClick();
        assertEquals("Tabla_1", text(player, R.id.play_audio_file_path_editor));
        assertEquals("Tabla_1", common.SharedState.selectedTitle);
        player.findViewById(R.id.playshare).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share sends the recording now playing, so its stream is Tabla_1's URI.
        assertEquals(tabla1, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Tapping a row in the player's own list selects that recording.
        list.getChildAt(1).performClick();
        assertEquals("Tabla_2", common.SharedState.selectedTitle);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerPausesSeeksSharesAndGoesBack() throws Exception {
        // Tabla_3 lasts 3725 seconds, so a 60-second seek is within its length.
        Activity player = player(Play_Piano_Audio_Activity.class, "Tabla_3");
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        LottieAnimationView animation = player.findViewById(R.id.animation_view);
        // Pausing also switches the button to the play icon and stops the animation; a second tap
        // reverses all three.
        player.findViewById(R.id.pause).performClick();
        assertFalse(media.isPlaying());
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, TablaTest.drawableOf(player, R.id.pause));
        assertFalse(animation.isAnimating());
        player.findViewById(R.id.pause).performClick();
        assertTrue(media.isPlaying());
        assertEquals(R.drawable.ic_pause_circle_filled_black_24dp, TablaTest.drawableOf(player, R.id.pause));

        SeekBar bar = player.findViewById(R.id.seekbar);
        bar.setProgress(60000);
        ((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener")).onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        // The position must be in the first second after 60000 ms, which allows for playback time
        // since the seek.
        assertTrue(media.getCurrentPosition() >= 60000 && media.getCurrentPosition() < 61000);

        player.findViewById(R.id.playshare).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(common.SharedState.selectedUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        player.onOptionsItemSelected(new RoboMenuItem(R.id.share_app));
        assertEquals(Intent.ACTION_SEND, shadowOf(player).getNextStartedActivity().getAction());

        player.onBackPressed();
        assertEquals(My_Recording_Fragment_Activity.class.getName(), startedScreen(player));
        // END means the player was released when leaving.
        assertEquals("END", shadowOf(media).getState().name());
        assertTrue(player.isFinishing());
    }

    @Test
    public void xylophonePlayerListsTheXylophoneFolder() throws Exception {
        Host.addRecording(app, Home_Play_Activity.xylophonePath, "Xylo_1.mp3", 2);
        Uri unreadable = Host.addRecording(app, Home_Play_Activity.xylophonePath, "Xylo_2.mp3", 2);
        // The empty duration must be set after the last addRecording, because each addRecording
        // runs describeMedia again and would restore the real length. The player's list leaves out
        // the recording whose length is unreadable, so it holds one row.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, unreadable), MediaMetadataRetriever.METADATA_KEY_DURATION, "");
        // With no selected URI, the player opens on its folder's list and plays from that list.
        common.SharedState.useSelectedUri = false;
        Activity player = Robolectric.buildActivity(Play_Xylohpne_Audio_Activity.class).setup().get();
        RecyclerView list = player.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // a screen that goes without back, as on a turn, releases its player too
        ActivityController<Play_Xylohpne_Audio_Activity> turned = Robolectric.buildActivity(Play_Xylohpne_Audio_Activity.class).setup();
        MediaPlayer media = ReflectionHelpers.getField(turned.get(), "mediaPlayer");
        // Destroyed without back, the player is still released and ends in the END state.
        turned.pause().stop().destroy();
        assertEquals("END", shadowOf(media).getState().name());
    }
}
