/*
 * Builds paths under the shared storage root: createTempFile makes the parent folders and
 * remembers the raw file, and setFolder fixes the output name; each getter returns null until its
 * setting call has run.
 */
package com.evtavia.classicalrealtabla;

import android.os.Environment;

import java.io.File;

/**
 * The files of one WAV recording on the shared storage: the raw temp file the microphone is
 * written into and the WAV output file in the folder set with setFolder.
 */
public class RecordingStorage {
    private File tempFile;
    private File outputFile;

    public File createFolder(String appFolder, String name) {
        File created = new File(new File(Environment.getExternalStorageDirectory(), appFolder), name);
        // mkdirs leaves an existing folder as it is, so this can run on every call.
        created.mkdirs();
        return created;
    }

    /** The folder the output file is written into, named by the time it is set. */
    public void setFolder(File folder) {
        outputFile = new File(folder, "Tabla_" + System.currentTimeMillis() + ".wav");
    }

    public File createTempFile(String appFolder, String name) {
        File parent = new File(Environment.getExternalStorageDirectory(), appFolder);
        parent.mkdirs();
        // Only the folders are made; the file itself appears once something writes to it.
        tempFile = new File(parent, name);
        return tempFile;
    }

    public File getTempFile() {
        return tempFile;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Saved when the file holds more than a WAV header. */
    public boolean isSaved(File file) {
        // A file of 44 bytes or less, or a missing one whose length reads 0, counts as not saved.
        return file != null && file.length() > 44;
    }
}
