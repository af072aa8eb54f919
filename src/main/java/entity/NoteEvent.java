/*
 * Immutable value for one note of a tune. The constructor fixes the key colour, octave, index
 * within that octave and duration in milliseconds, and the getters only return them. Nothing
 * checks the ranges, so the caller must pass a key that exists.
 */
package entity;

import entity.PianoKeyInfo.KeyColor;

/** One note of a tune: the key (colour, octave, index in the octave) and how long it sounds. */
public class NoteEvent {
    private final KeyColor color;
    private final int octave;
    private final int indexInOctave;
    private final long durationMs;

    public NoteEvent(KeyColor color, int octave, int indexInOctave, long durationMs) {
        this.color = color;
        this.octave = octave;
        this.indexInOctave = indexInOctave;
        this.durationMs = durationMs;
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

    public long getDurationMs() {
        return durationMs;
    }
}
