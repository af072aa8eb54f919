/*
 * Plain mutable holder whose fields are all strings, so whoever fills it keeps the two duration
 * fields consistent.
 */
package songlist;

/** A song of the device's music library as the song picker lists it. */
public class SongItem {
    public String artist;
    public String title;
    public String path;
    public String durationMs;
    /** durationMs as hh:mm:ss. */
    public String duration;
}
