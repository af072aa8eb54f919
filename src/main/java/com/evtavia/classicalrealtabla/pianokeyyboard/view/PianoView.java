/*
 * Draws the whole keyboard, computing every key's rectangle from its list position and the scroll
 * offset, and maps touches back to keys with the same geometry, so drawing and hit-testing agree.
 * Key width comes from onSizeChanged, sound from a SoundPlayer made in setSoundPoolMaxStream, and
 * autoPlay steps through notes on the main thread with delayed posts. A press, by touch or by
 * autoPlay, plays the key, reports it to the PianoListener and redraws; only one key is shown
 * pressed at a time.
 */
package com.evtavia.classicalrealtabla.pianokeyyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.sound.SoundPlayer;
import entity.NoteEvent;
import entity.PianoKeyInfo;
import entity.PianoKeyInfo.KeyColor;
import entity.PianoKeyInfo.PressType;
import listener.AutoPlayListener;
import listener.LoadAudioListener;
import listener.PianoListener;
import piano.SoundItem;

/**
 * The 88-key keyboard, fourteen white keys to a screen width, scrolled by scroll(0..100). A touch
 * plays the key under the finger (black keys lie over the upper part of the white ones) and shows
 * it pressed; sliding onto another key plays that one.
 */
public class PianoView extends View implements callback.AutoPlayListener {
    private static final int VISIBLE_WHITE_KEYS = 14;
    /** The white key each black key of an octave (from C) follows. */
    private static final int[] BLACK_AFTER_WHITE = {0, 1, 3, 4, 5};

    private final PianoKeyInfo keyInfo;
    private final List<SoundItem> whiteKeys = new ArrayList<>();
    private final List<SoundItem> blackKeys = new ArrayList<>();
    private final Paint paint = new Paint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SoundPlayer soundPlayer;
    private PianoListener pianoListener;
    /**
     * Autoplay start and stop events; a different interface from the callback.AutoPlayListener
     * this view implements for sound loading.
     */
    private AutoPlayListener autoPlayListener;
    private LoadAudioListener loadAudioListener;
    private SoundItem pressedKey;
    private float whiteKeyWidth;
    private int scrollOffset;

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyInfo = new PianoKeyInfo(context);
        for (SoundItem[] octave : keyInfo.getWhiteKeys()) {
            for (SoundItem key : octave) {
                whiteKeys.add(key);
            }
        }
        for (SoundItem[] octave : keyInfo.getBlackKeys()) {
            for (SoundItem key : octave) {
                blackKeys.add(key);
            }
        }
    }

    public void setSoundPoolMaxStream(int maxStreams) {
        // This view becomes the player's load listener, so load events reach loadAudioListener
        // through the methods at the end of this class; an exception thrown while starting the
        // load is reported the same way.
        soundPlayer = SoundPlayer.getInstanceWithStreams(getContext(), this, maxStreams);
        try {
            soundPlayer.load(keyInfo);
        } catch (Exception e) {
            onLoadError(e);
        }
    }

    public void setPianoListener(PianoListener pianoListener) {
        this.pianoListener = pianoListener;
    }

    public void setAutoPlayListener(AutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    public void setLoadAudioListener(LoadAudioListener loadAudioListener) {
        this.loadAudioListener = loadAudioListener;
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getPianoWidth() {
        return (int) (whiteKeyWidth * whiteKeys.size());
    }

    /** Scrolls to progress (0..100) of the part of the keyboard that lies off screen. */
    public void scroll(int progress) {
        // Only the off-screen part is scrolled, and the product is taken before dividing: a 1400
        // px view gives 100 px keys, 50 white keys make 5000 px, and progress 50 gives (5000 -
        // 1400) * 50 / 100 = 1800 px. A keyboard no wider than the view never scrolls.
        scrollOffset = Math.max(0, getPianoWidth() - getLayoutWidth()) * progress / 100;
        invalidate();
    }

    /** Plays the notes one after the other, each for its duration, showing each key pressed. */
    public void autoPlay(List<NoteEvent> notes) {
        if (notes == null || notes.isEmpty()) {
            return;
        }
        // Drops the pending steps of an earlier autoPlay so two sequences never interleave.
        handler.removeCallbacksAndMessages(null);
        if (autoPlayListener != null) {
            autoPlayListener.onAutoPlayStarted();
        }
        playNote(notes, 0);
    }

    private void playNote(List<NoteEvent> notes, int index) {
        release();
        if (index == notes.size()) {
            if (autoPlayListener != null) {
                autoPlayListener.onAutoPlayStopped();
            }
            return;
        }
        NoteEvent note = notes.get(index);
        SoundItem[][] octaves = note.getColor() == KeyColor.WHITE ? keyInfo.getWhiteKeys() : keyInfo.getBlackKeys();
        // The note's octave and index must name an existing key of its color, or the array lookup
        // throws.
        press(octaves[note.getOctave()][note.getIndexInOctave()], PressType.DOWN);
        // The next step runs after this note's duration, so each duration is the gap before the
        // following note, whose step first releases this key.
        handler.postDelayed(() -> playNote(notes, index + 1), note.getDurationMs());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        whiteKeyWidth = (float) w / VISIBLE_WHITE_KEYS;
    }

    private RectF bounds(SoundItem key) {
        if (key.getColor() == KeyColor.WHITE) {
            float left = whiteKeys.indexOf(key) * whiteKeyWidth - scrollOffset;
            return new RectF(left, 0, left + whiteKeyWidth, getHeight());
        }
        int octave = key.getOctave();
        // follows is the overall index of the white key left of this black key: octave 0's black
        // keys sit after white key 0, and later octaves start after two leading white keys, seven
        // per octave. Octave 1, index 2 gives 2 + 0 + 3 = 5.
        int follows = octave == 0 ? 0 : 2 + (octave - 1) * 7 + BLACK_AFTER_WHITE[key.getIndexInOctave()];
        // Centred on the border after that white key: with 100 px keys and no scroll, white key 5
        // ends at 600 px.
        float middle = (follows + 1) * whiteKeyWidth - scrollOffset;
        // Black keys are 0.6 of a white key wide and cover the top 60% of the height.
        float half = whiteKeyWidth * 0.3f;
        return new RectF(middle - half, 0, middle + half, getHeight() * 0.6f);
    }

    private SoundItem keyAt(float x, float y) {
        // Black keys are tested first because they overlap white keys; null comes back for a point
        // outside every key, such as past either end of the keyboard.
        for (SoundItem key : blackKeys) {
            if (bounds(key).contains(x, y)) {
                return key;
            }
        }
        for (SoundItem key : whiteKeys) {
            if (bounds(key).contains(x, y)) {
                return key;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                SoundItem key = keyAt(event.getX(), event.getY());
                // Staying on the same key does nothing, so a held finger plays its note once;
                // sliding onto another key plays that one as a MOVE press.
                if (key != pressedKey) {
                    release();
                    if (key != null) {
                        press(key, event.getActionMasked() == MotionEvent.ACTION_DOWN ? PressType.DOWN : PressType.MOVE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void press(SoundItem key, PressType pressType) {
        pressedKey = key;
        if (soundPlayer != null) {
            // Silent until setSoundPoolMaxStream has made the player, but the listener call and
            // the redraw still happen.
            soundPlayer.play(key);
        }
        if (pianoListener != null) {
            pianoListener.onNotePlayed(key.getColor(), pressType, key.getOctave(), key.getIndexInOctave());
        }
        invalidate();
    }

    private void release() {
        pressedKey = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // White keys are drawn first so the black keys drawn after them lie on top, matching the
        // order keyAt tests them in.
        for (SoundItem key : whiteKeys) {
            drawKey(canvas, key, key == pressedKey ? Color.rgb(255, 200, 60) : Color.WHITE);
        }
        for (SoundItem key : blackKeys) {
            drawKey(canvas, key, key == pressedKey ? Color.rgb(120, 80, 0) : Color.BLACK);
        }
    }

    private void drawKey(Canvas canvas, SoundItem key, int color) {
        RectF rect = bounds(key);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(rect, paint);
    }

    @Override
    public void onLoadStart() {
        if (loadAudioListener != null) {
            loadAudioListener.onLoadStart();
        }
    }

    @Override
    public void onLoadProgress(int progress) {
        if (loadAudioListener != null) {
            loadAudioListener.onLoadProgress(progress);
        }
    }

    @Override
    public void onLoadFinished() {
        if (loadAudioListener != null) {
            loadAudioListener.onLoadSuccess();
        }
    }

    @Override
    public void onLoadError(Exception e) {
        if (loadAudioListener != null) {
            loadAudioListener.onLoadFailed(e);
        }
    }
}
