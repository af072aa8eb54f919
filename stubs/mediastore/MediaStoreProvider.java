/*
 * Stand-in for the device's media store (Robolectric has no MediaStore provider): the audio table
 * of authority "media", under both the "external" and the "external_primary" volume. The host
 * (the start command and the tests) registers it, as a device would have it.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database, so entries vanish with the provider, unlike the device's store,
        // which keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Audio.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Audio.Media.DATA + " TEXT, " + MediaStore.Audio.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Audio.Media.TITLE + " TEXT, " + MediaStore.Audio.Media.RELATIVE_PATH + " TEXT, "
                + MediaStore.Audio.Media.ARTIST + " TEXT, " + MediaStore.Audio.Media.DURATION + " TEXT, "
                + MediaStore.Audio.Media.IS_MUSIC + " INTEGER DEFAULT 0)");
        return true;
    }

    /** Adds "_id = ?" for an item uri (…/audio/media/ID). */
    private static String select(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        String byId = MediaStore.Audio.Media._ID + " = ?";
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 0, n);
        }
        all[n] = uri.getLastPathSegment();
        return all;
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, select(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = row.getAsString(MediaStore.Audio.Media.DISPLAY_NAME);
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        }
        String relativePath = row.getAsString(MediaStore.Audio.Media.RELATIVE_PATH);
        File folder = relativePath == null ? Environment.getExternalStorageDirectory()
                : new File(Environment.getExternalStorageDirectory(), relativePath);
        row.put(MediaStore.Audio.Media.DATA, new File(folder, name).getPath());
        if (!row.containsKey(MediaStore.Audio.Media.TITLE)) {
            int dot = name.lastIndexOf('.');
            row.put(MediaStore.Audio.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        }
        long id = db.insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = select(uri, selection);
        String[] whereArgs = args(uri, selectionArgs);
        try (Cursor rows = db.query(TABLE, new String[]{MediaStore.Audio.Media.DATA}, where, whereArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete(TABLE, where, whereArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, select(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // No type for any uri, where the device's store reports MIME types.
        return null;
    }
}
