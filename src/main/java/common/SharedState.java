/*
 * All fields are static, so a value set from one screen stays until it is overwritten.
 */
package common;

import android.net.Uri;

import config.AppConfig;

/**
 * The recording chosen in a recordings list, which the players open first, and the text that the
 * players share.
 */
public class SharedState {
    public static Uri selectedUri;

    public static String selectedTitle;

    /** Set when a list row is chosen: the player plays selectedUri instead of its first row. */
    public static boolean useSelectedUri = false;

    /**
     * Not final, unlike playStoreUrl, so the share prefix can change at run time; it starts as the
     * app name.
     */
    public static String shareTextPrefix = AppConfig.appName;

    public static final String playStoreUrl = AppConfig.playStoreUrl;
}
