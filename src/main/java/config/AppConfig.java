/*
 * Constants and one static selection read across screens.
 */
package config;

/**
 * App-wide values: the instrument whose recordings tab the recordings screen opens on (1 tabla,
 * 2 piano, 3 drum set, 4 xylophone, 0 from home) and the store link that share and rate use.
 */
public class AppConfig {
    public static int selectedInstrument = 0;

    /**
     * Ends in a newline, so text appended after the name starts on its own line.
     */
    public static final String appName = "Classical Real Tabla\n";

    public static final String playStoreUrl = "https://play.google.com/store/apps/details?id=com.evtavia.classicalrealtabla";
}
