/*
 * Makes a Robolectric run act like a device for this app's screens, and every test calls prepare
 * before anything else. prepare registers the lifecycle and media store providers. It lets the
 * media player shadow read lengths from real files, locks the keyguard and sets the shared song
 * players to report wrong-state calls as errors. Adding a song or recording inserts a media store
 * row, writes a silent WAV at the path that row reports, then runs describeMedia again so the
 * metadata retriever knows every row's length. The remaining helpers start screens as the system
 * would and read what they show and start.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.evtavia.classicalrealtabla.drumset.DrumSetActivity;
import com.evtavia.classicalrealtabla.pianokeyyboard.Piano_Keyboard_Activity;
import com.evtavia.classicalrealtabla.xylophone.Xylophone_Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which a device does and Robolectric does not: it starts the providers the
 * manifest declares, registers the media store stand-in with songs in it, and tells the media
 * shadows about media from the real files.
 */
public final class Host {
    private Host() {
    }

    /** Providers, media store (with the given songs) and media shadows, as a device has them. */
    public static void prepare(Context context) {
        // The lifecycle provider's authority is built from the package name, so it matches
        // whatever package the test application has.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, context.getPackageName() + ".lifecycle-process");
        // Both providers must exist before any insert or query, because addSong, addRecording and
        // describeMedia all go through the content resolver to this authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // For each data source a player is given, the shadow asks this provider. The source's
        // string form is mapped to a file. An existing file yields its WAV length and no
        // preparation delay, and a missing file yields null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The DataSource's private dataSource field holds the URI or path string the app
            // passed, which fileOf then resolves.
            File file = fileOf(context, ReflectionHelpers.getField(source, "dataSource").toString());
            return file == null || !file.exists() ? null : new ShadowMediaPlayer.MediaInfo(durationMs(file), 0);
        });
        // A locked keyguard holds a dismiss request, as a device does with the null callback the
        // xylophone passes (Robolectric's answers an unlocked one by calling it).
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // The screens' shared song players answer a call in the wrong state as a device does: with
        // an error, not a crash of the shadow.
        for (MediaPlayer player : new MediaPlayer[]{Main_Activity.mediaPlayer, Piano_Keyboard_Activity.songPlayer,
                DrumSetActivity.mediaPlayer, Xylophone_Activity.songPlayer}) {
            shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }
    }

    /** A song in the music library: a real WAV file and its media store row. */
    public static Uri addSong(Context context, String title, String artist, int seconds) throws IOException {
        // A song carries the columns a music query filters and shows: a .wav name under
        // Music/Songs/, an artist and IS_MUSIC set to 1.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".wav");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/Songs/");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // DURATION is stored in milliseconds as text, so a 3-second song gets "3000".
        values.put(MediaStore.Audio.Media.DURATION, String.valueOf(seconds * 1000));
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return addAudio(context, values, seconds);
    }

    /** A recording as an instrument screen leaves it: a WAV file under folder. */
    public static Uri addRecording(Context context, String folder, String name, int seconds) throws IOException {
        // A recording has only a name and a folder; its length reaches the screens through the
        // retriever metadata that describeMedia sets.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, folder);
        return addAudio(context, values, seconds);
    }

    private static Uri addAudio(Context context, ContentValues values, int seconds) throws IOException {
        // The insert goes to the primary external volume, and the returned URI's DATA column gives
        // the path, so the file is written where the provider says it lives.
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        writeWav(fileOf(context, uri.toString()), seconds);
        // Every row is described again here, so any retriever metadata a test set earlier for a
        // row is overwritten by the file's real length.
        describeMedia(context);
        return uri;
    }

    /** Tells the metadata retriever the duration of every media store row, from its file. */
    public static void describeMedia(Context context) {
        // Each row's id and file path are read, and the duration is registered under both external
        // volume names, because a screen may build a row's URI from either.
        try (Cursor rows = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null, null)) {
            while (rows.moveToNext()) {
                String duration = String.valueOf(durationMs(new File(rows.getString(1))));
                for (String volume : new String[]{MediaStore.VOLUME_EXTERNAL, MediaStore.VOLUME_EXTERNAL_PRIMARY}) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume), rows.getLong(0));
                    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                            android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
                }
            }
        }
    }

    /** Reports every sound a pool was asked to load as loaded, as the device's decoder would. */
    public static void finishLoads(SoundPool pool) {
        // Every field of R.raw is a raw resource id. The shadow throws for an id the pool never
        // loaded, and the catch skips that id, so only requested sounds are reported.
        for (Field field : R.raw.class.getFields()) {
            try {
                shadowOf(pool).notifyResourceLoaded(field.getInt(null), true);
            } catch (IllegalAccessException | RuntimeException notLoaded) {
                // a sound this pool was not asked to load
            }
        }
    }

    private static File fileOf(Context context, String source) {
        // A content URI is looked up for its DATA path; with no matching row the result is null,
        // which the media info provider treats as no media.
        if (source.startsWith("content://")) {
            try (Cursor row = context.getContentResolver().query(Uri.parse(source), new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                return row != null && row.moveToFirst() ? new File(row.getString(0)) : null;
            }
        }
        // A resource URI ends in the numeric id, which is mapped by entry name to the WAV in the
        // source tree, relative to the working directory.
        if (source.startsWith("android.resource://")) {
            int id = Integer.parseInt(Uri.parse(source).getLastPathSegment());
            return new File("src/main/res/raw", context.getResources().getResourceEntryName(id) + ".wav");
        }
        // Anything else is taken as a plain file path.
        return new File(source);
    }

    /** The length of a WAV file's samples; 0 for a file that is no WAV (an empty recording). */
    public static int durationMs(File file) {
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            // A WAV header is 44 bytes, so a shorter file, such as an empty recording, has no
            // samples and gives 0.
            if (wav.length() < 44) {
                return 0;
            }
            // The byte rate sits at offset 28 in little-endian order, while readInt reads
            // big-endian. Reversing the bytes and masking gives it as an unsigned number.
            wav.seek(28);
            long byteRate = Integer.reverseBytes(wav.readInt()) & 0xffffffffL;
            // Sample bytes times 1000 over the byte rate: a file of 44 + 48000 bytes whose header
            // gives 16000 bytes a second lasts 3000 ms.
            return (int) ((wav.length() - 44) * 1000 / byteRate);
        } catch (IOException e) {
            return 0;
        }
    }

    private static void writeWav(File file, int seconds) throws IOException {
        // The media store path can point to folders that do not exist yet.
        file.getParentFile().mkdirs();
        File raw = File.createTempFile("song", ".raw");
        try (FileOutputStream out = new FileOutputStream(raw)) {
            // The raw data is all zeros, 8000 × 2 bytes per second: 3 seconds give 48000 bytes.
            out.write(new byte[8000 * 2 * seconds]);
        }
        // The zeros are wrapped as a 16-bit, 8000 Hz WAV at the target path, and the temporary raw
        // file is deleted afterwards.
        AudioUtils.rawToWave(raw, file, 8000L, (byte) 16, 4096);
        raw.delete();
    }

    /** Starts the activity an intent names, as the system would, turning the screen as its manifest asks. */
    public static ActivityController<Activity> launch(Intent intent) throws Exception {
        // The intent must name its component explicitly; the class is loaded by that name.
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // The qualifiers are set before the activity is built, so its layout comes from the
        // orientation's resources: "+land" for a landscape manifest entry, "+port" for any other.
        RuntimeEnvironment.setQualifiers(info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
        // setup carries the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides its whole subtree, so none of its children's
        // texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons are TextViews too, so their labels count; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first in child order, which gives the order the layout lists the
            // views in.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The next screen an activity of the app started, or null. */
    public static Intent nextStarted(Application application) {
        // Each call takes the intent off Robolectric's queue, so a second call returns the one
        // started after it.
        return shadowOf(application).getNextStartedActivity();
    }
}
