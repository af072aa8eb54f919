/*
 * Single callback reporting a played key by colour, press or slide, octave and position.
 */
package listener;

import entity.PianoKeyInfo.KeyColor;
import entity.PianoKeyInfo.PressType;

public interface PianoListener {
    void onNotePlayed(KeyColor keyColor, PressType pressType, int octave, int positionOnKeyboard);
}
