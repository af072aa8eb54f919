/*
 * Plain holder filled by whatever lists the recordings: every field is null until set, and date
 * and duration are display text shown as given.
 */
package common;

import android.net.Uri;

/** One recording as the recordings lists and the players show it. */
public class AudioItem {
    private String title;
    private String date;
    private String duration;
    /**
     * Copied into common.SharedState.selectedUri when its row is tapped.
     */
    private Uri uri;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
