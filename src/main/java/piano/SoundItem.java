/*
 * Immutable record tying a raw sample's resource id to the key that plays it. PianoKeyInfo creates
 * one per key and passes the key's index within its own colour's row, so indexInOctave counts
 * white and black keys separately.
 */
package piano;

import entity.PianoKeyInfo.KeyColor;

/** One key's sample: its raw resource and the key it belongs to. */
public class SoundItem {
    private final int resId;
    private final KeyColor color;
    private final int octave;
    private final int indexInOctave;

    public SoundItem(int resId, KeyColor color, int octave, int indexInOctave) {
        this.resId = resId;
        this.color = color;
        this.octave = octave;
        this.indexInOctave = indexInOctave;
    }

    public int getResId() {
        return resId;
    }

    public KeyColor getColor() {
        return color;
    }

    public int getOctave() {
        return octave;
    }

    public int getIndexInOctave() {
        return indexInOctave;
    }
}
