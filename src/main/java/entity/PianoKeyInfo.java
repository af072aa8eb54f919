/*
 * Builds a lookup from every piano key to its sample's resource id, held in two jagged arrays
 * indexed [octave][index in octave]. The constructor walks the octaves from low to high and,
 * within each octave, fills the white row first and then the black row. Two running counters carry
 * the numbering across octaves, so each colour's resource numbers count up from the lowest key.
 * Callers reach a key's SoundItem through the getters, which return the live arrays rather than
 * copies.
 */
package entity;

import android.content.Context;

import piano.SoundItem;

/**
 * The 88 keys of a piano and their samples, octave by octave: octave 0 holds two white keys (A, B)
 * and one black, octaves 1 to 7 hold seven white and five black, octave 8 one white key (C).
 * Samples are raw resources piano_white_NN and piano_black_NN, counted from the lowest key.
 */
public class PianoKeyInfo {
    public enum KeyColor {BLACK, WHITE}

    /** A key pressed where the finger went down, or entered by sliding onto it. */
    public enum PressType {DOWN, MOVE}

    /**
     * Row sizes per octave, which give totals of 2+7·7+1 = 52 white keys and 1+7·5+0 = 36 black
     * keys. Both arrays must have the same length, because the constructor indexes both with one
     * octave loop.
     */
    public static final int[] WHITE_KEYS_PER_OCTAVE = {2, 7, 7, 7, 7, 7, 7, 7, 1};
    public static final int[] BLACK_KEYS_PER_OCTAVE = {1, 5, 5, 5, 5, 5, 5, 5, 0};

    private final SoundItem[][] whiteKeys = new SoundItem[WHITE_KEYS_PER_OCTAVE.length][];
    private final SoundItem[][] blackKeys = new SoundItem[BLACK_KEYS_PER_OCTAVE.length][];

    public PianoKeyInfo(Context context) {
        int white = 0;
        int black = 0;
        for (int octave = 0; octave < WHITE_KEYS_PER_OCTAVE.length; octave++) {
            whiteKeys[octave] = new SoundItem[WHITE_KEYS_PER_OCTAVE[octave]];
            for (int i = 0; i < whiteKeys[octave].length; i++) {
                whiteKeys[octave][i] = new SoundItem(raw(context, "piano_white_", white++), KeyColor.WHITE, octave, i);
            }
            blackKeys[octave] = new SoundItem[BLACK_KEYS_PER_OCTAVE[octave]];
            for (int i = 0; i < blackKeys[octave].length; i++) {
                blackKeys[octave][i] = new SoundItem(raw(context, "piano_black_", black++), KeyColor.BLACK, octave, i);
            }
        }
    }

    private static int raw(Context context, String prefix, int number) {
        // The number is padded to two digits, so white counter 5 looks up piano_white_05. A name
        // with no matching raw resource makes getIdentifier return 0.
        return context.getResources().getIdentifier(String.format("%s%02d", prefix, number), "raw", context.getPackageName());
    }

    public SoundItem[][] getWhiteKeys() {
        return whiteKeys;
    }

    public SoundItem[][] getBlackKeys() {
        return blackKeys;
    }
}
