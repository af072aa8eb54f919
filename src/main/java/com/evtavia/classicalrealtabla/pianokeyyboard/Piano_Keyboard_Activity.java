/*
 * Runs a landscape, fullscreen piano screen. A PianoView plays the notes, a seek bar and two arrow
 * buttons scroll it, a second seek bar sets the music stream volume, and a music button hands a
 * fixed note list to the view's auto play. A static MediaPlayer, wrapped by the nested
 * SongPlayerControls, plays a song picked in Song_Selection_Activity; its prepared flag decides
 * whether play may start, and onPause and onResume pause it and restart it only if it was playing.
 * MediaRecorder records the microphone either to a file path or to a MediaStore entry, and
 * stopRecording stops and releases whichever recorder the shared field holds. A CountDownTimer
 * started in onCreate writes elapsed seconds into SharedState, and the drum and tabla buttons read
 * that state to decide whether an interstitial ad comes before they navigate.
 */
package com.evtavia.classicalrealtabla.pianokeyyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evtavia.classicalrealtabla.BaseActivity;
import com.evtavia.classicalrealtabla.Home_Play_Activity;
import com.evtavia.classicalrealtabla.InterstitialHelper;
import com.evtavia.classicalrealtabla.Main_Activity;
import com.evtavia.classicalrealtabla.My_Recording_Fragment_Activity;
import com.evtavia.classicalrealtabla.R;
import com.evtavia.classicalrealtabla.Song_Selection.Song_Selection_Activity;
import com.evtavia.classicalrealtabla.drumset.DrumSetActivity;
import com.evtavia.classicalrealtabla.pianokeyyboard.view.PianoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import entity.NoteEvent;
import entity.PianoKeyInfo.KeyColor;
import entity.PianoKeyInfo.PressType;
import listener.AutoPlayListener;
import listener.LoadAudioListener;
import listener.PianoListener;
import utils.SharedState;

/**
 * Acts as its own listener for the piano view (notes, auto play and audio loading), the scroll
 * seek bar and the two arrow buttons. Several of these callbacks are left empty; the ones with
 * bodies are onAutoPlayStopped, onProgressChanged, onClick, onLoadStart, onLoadProgress and
 * onLoadFailed.
 */
@SuppressLint("WrongConstant")
public class Piano_Keyboard_Activity extends BaseActivity implements PianoListener, AutoPlayListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, LoadAudioListener {

    /**
     * The keyboard view; it gets scroll positions from the seek bar and the note list for auto
     * play, and it reports back through the listener interfaces this activity implements.
     */
    private PianoView pv;
    private SeekBar sb;
    /**
     * How far one arrow press moves the scroll seek bar, in the same 0–100 units the arrow
     * handlers clamp to. The value 0 means it has not been computed yet, so onClick computes it on
     * the first press.
     */
    private int scrollStep = 0;
    /**
     * Filled once by initNotes in onCreate and handed unchanged to pv.autoPlay each time the music
     * button starts auto play.
     */
    private ArrayList<NoteEvent> notes = null;
    /**
     * Public static handler on the main looper, replaced each time onCreate runs.
     */
    public static Handler mainHandler;
    private Button leftArrowButton, rightArrowButton, musicButton, tablaButton;
    /**
     * Static so that the static nested SongPlayerControls and its MediaPlayer listeners can change
     * the icon. bindViews assigns it, so the latest instance to bind owns it.
     */
    private static ImageView playButton;
    volatile boolean loading = false;
    ImageView backButton, lockButton;
    ImageView recordButton, selectFilesButton;
    MediaRecorder recorder;
    File recordingFile;
    public static int viewState;
    public static int lastState;
    /**
     * Set only by startRecording; stopRecording sends a media scan for this path when it is not
     * null.
     */
    private static String recordingPath;
    ProgressDialog loadingDialog;
    private SongPlayerControls songPlayerControls;
    /**
     * One player for the whole class, shared by every instance of this activity. Each
     * SongPlayerControls constructor registers its own listeners on it, so the latest instance
     * receives its prepared, error and completion events.
     */
    public static MediaPlayer songPlayer = new MediaPlayer();
    /**
     * Holds whichever CountDownTimer was started last: startAutoPlayTimer assigns it in onCreate
     * and startStopwatch replaces it. The navigation handlers and onDestroy cancel only the timer
     * this field holds at that moment.
     */
    CountDownTimer timer;
    // Static like songPlayer: the screen that resumes may be a new instance, as after the recordings screen.
    private static boolean songWasPlaying;
    TextView timerText;
    /**
     * Starts at -1 because the stopwatch tick adds one before formatting, so the first tick shows
     * 00:00:00. The navigation handlers set it back to -1.
     */
    int seconds = -1;
    int minutes;
    int hours;
    String fileName;
    RelativeLayout adLayout;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Toggled by the music button and cleared by onAutoPlayStopped.
     */
    public boolean autoPlaying = false;
    int playMode;
    Button drumButton;
    /**
     * Starts at -1 because each tick adds one before publishing, so the first tick stores 0
     * elapsed seconds.
     */
    private int tickCount = -1;
    @Override
    public void onAutoPlayStarted() {

    }

    @Override
    public void onAutoPlayPaused() {

    }

    @Override
    public void onAutoPlayStopped() {
         // The piano view calls this when auto play ends, since onCreate registers this activity
         // as its auto play listener. With the flag cleared, the next music-button press calls
         // pv.autoPlay again.
         autoPlaying = false;
    }

    // Method to create banner ads in the piano class
    private void loadBannerAd() {
        // The ad size is set before loadAd because an AdView must have its size before it can load
        // a request.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }




    /**
     * Converts the display width from pixels to density-independent pixels for the adaptive banner
     * API. For example, 2400 px at density 3.0 gives 800 dp; the cast drops any fraction.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Adaptive banner size for the screen width in dp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * densityDpi divided by the 160 dpi baseline gives the scale factor. For example, -12 dp on a
     * 480 dpi screen gives -12 × 3 = -36 px.
     */
    private float dpToPx(float dp) {
        return (dp * ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onClick(View v) {
        // The step is the share of the piano width that fits on screen, as a percentage, and it is
        // cached after the first success. For example, a 1000 px layout over a 4000 px piano gives
        // 1000*100/4000 = 25, so one press moves a quarter of the range.
        if (scrollStep == 0) {
            try {
                scrollStep = pv.getLayoutWidth() * 100 / pv.getPianoWidth();
            } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                e.printStackTrace();
            }
        }

        int pos = 0;
        switch (v.getId()) {
            case R.id.iv_left_arrow:
                // With no step known, pos stays 0 and the left arrow jumps to the start. Otherwise
                // the result is clamped at 0; for example, progress 10 minus step 25 gives 0.
                if (scrollStep != 0) {
                    try {
                        int tmp = sb.getProgress() - scrollStep;
                        pos = tmp >= 0 ? tmp : 0;
                    } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                // setProgress fires onProgressChanged whenever the value changes, so the arrow
                // buttons scroll the piano through the same path as dragging the bar.
                sb.setProgress(pos);
                break;
            case R.id.iv_right_arrow:
                // Starts at 100 so that, with no step known, the right arrow jumps to the end. A
                // computed step is clamped at 100; for example, 90 + 25 = 115 becomes 100.
                pos = 100;
                if (scrollStep != 0) {
                    try {
                        int tmp = sb.getProgress() + scrollStep;
                        pos = tmp <= 100 ? tmp : 100;
                    } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                        e.printStackTrace();
                        pos = 0;
                    }
                }
                sb.setProgress(pos);
                break;
        }
    }

    @Override
    public void onNotePlayed(KeyColor keyColor, PressType pressType, int octave, int positionOnKeyboard) {

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // Runs for drags and for the arrow buttons' setProgress alike, and passes the raw progress
        // value to pv.scroll.
        pv.scroll(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Wraps the static songPlayer. The prepared flag is set by the prepared listener and cleared
     * by completion, error, reset and the file-picker button, and play() starts the player only
     * while the flag is set. Build an instance through create(), which also binds the play button.
     */
    static class SongPlayerControls {
        public boolean prepared = false;
        public Activity hostActivity;
        public View controlsView;

        private SongPlayerControls(Activity host) {
            songPlayer.setOnPreparedListener(preparedListener);
            songPlayer.setOnErrorListener(errorListener);
            songPlayer.setOnCompletionListener(completionListener);
            hostActivity = host;

        }

        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the song ends the icon returns to play and prepared is cleared, so
                // pressing play shows the "not ready" toast until a new source is set.
                playButton.setImageResource(R.drawable.ic_songplay);
                prepared = false;
            }
        };
        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
            }
        };
        /**
         * Returning false tells MediaPlayer the error was not handled, so it goes on to call the
         * completion listener, which makes the same reset.
         */
        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playButton.setImageResource(R.drawable.ic_songplay);
                prepared = false;
                return false;
            }
        };
        private View.OnClickListener
                playPauseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both plays and pauses, chosen by whether the shared player is running
                // right now.
                if (songPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        };

        /**
         * The only way to build an instance, since the constructor is private. It registers the
         * listeners first and then binds the button, so the static playButton exists before any
         * lifecycle method uses it.
         */
        public static SongPlayerControls create(Activity host, View container) {
            SongPlayerControls controls = new SongPlayerControls(host);
            controls.bindViews(container);
            return controls;
        }

        private void bindViews(View container) {
            // Writes the outer class's static playButton, which onPause, onResume and the
            // file-picker button also use.
            playButton = container.findViewById(R.id.plays);
            playButton.setOnClickListener(playPauseListener);

            controlsView = container.findViewById(R.id.play_controls);
        }

        public void pause() {
            songPlayer.pause();
            playButton.setImageResource(R.drawable.ic_songplay);
        }

        public void setSource(String songUri) {
            // reset() comes first because MediaPlayer accepts setDataSource only in its idle
            // state. prepare() runs synchronously on the calling thread, and any failure is only
            // printed, leaving prepared false so that play() shows the toast.
            reset();
            try {
                songPlayer.setDataSource(songUri);
                songPlayer.prepare();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public void reset() {
            prepared = false;
            // stop() is called only while playing, and reset() then returns the player to idle
            // whatever state it was in.
            if (songPlayer.isPlaying()) {
                songPlayer.stop();
            }
            songPlayer.reset();
        }

        public void play() {
            // Starting is refused unless the prepared listener has fired since the last reset,
            // completion or error.
            if (prepared) {
                songPlayer.start();
                playButton.setImageResource(R.drawable.ic_songpause);
            } else {
                Toast.makeText(hostActivity, "Song not ready or selected!",
                        Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Fills notes with 42 fixed white-key events in octave 4, in eight groups whose last event
     * uses 1000 where the others use 500. It runs once, inside the try in onCreate.
     */
    private void initNotes() {
        notes = new ArrayList<>();

        notes.add(new NoteEvent(KeyColor.WHITE, 4, 0, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 0, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 500));

        notes.add(new NoteEvent(KeyColor.WHITE, 4, 5, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 5, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 1000));

        notes.add(new NoteEvent(KeyColor.WHITE, 4, 3, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 3, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 2, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 2, 500));


        notes.add(new NoteEvent(KeyColor.WHITE, 4, 1, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 1, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 0, 1000));

        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 3, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 3, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 2, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 2, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 1, 1000));


        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 3, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 3, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 2, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 2, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 1, 1000));

        notes.add(new NoteEvent(KeyColor.WHITE, 4, 0, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 0, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 5, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 5, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 4, 1000));

        notes.add(new NoteEvent(KeyColor.WHITE, 4, 3, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 3, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 2, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 2, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 1, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 1, 500));
        notes.add(new NoteEvent(KeyColor.WHITE, 4, 0, 1000));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so the window setup goes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano);
        pv = findViewById(R.id.pv);

        pv.setSoundPoolMaxStream(10);

        mainHandler = new Handler(Looper.getMainLooper());

        sb = findViewById(R.id.sb);
        // The expression is integer arithmetic, 0 - 12 = -12 dp, which becomes -36 px on a 480 dpi
        // screen.
        sb.setThumbOffset((int) dpToPx(0 - 48 / 4));

        leftArrowButton = findViewById(R.id.iv_left_arrow);
        rightArrowButton = findViewById(R.id.iv_right_arrow);
        musicButton = findViewById(R.id.iv_music);
        timerText = findViewById(R.id.textViewTimer);
        drumButton = findViewById(R.id.iv_pianodrum);
        adLayout = findViewById(R.id.rlads);
        tablaButton = findViewById(R.id.iv_tabla);
        backButton = findViewById(R.id.back);
        recordButton = findViewById(R.id.record);

        // These registrations route note, auto-play and audio-loading callbacks back into this
        // activity. The loading callbacks open the progress dialog or leave the screen.
        pv.setPianoListener(this);
        pv.setAutoPlayListener(this);
        pv.setLoadAudioListener(this);

        sb.setOnSeekBarChangeListener(this);
        rightArrowButton.setOnClickListener(this);
        leftArrowButton.setOnClickListener(this);
// Starts counting here so that SharedState has elapsed seconds from the moment the screen opens.
// This also assigns the timer that the drum and tabla handlers cancel.
startAutoPlayTimer();
        try {

            initNotes();

        } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
            e.printStackTrace();
        }

        // Goes straight to DrumSetActivity when SharedState says no ad can be shown or fewer than
        // 15 seconds have passed. Otherwise it shows an interstitial and navigates only from
        // onAdClosed; a failed or skipped ad just calls SharedState.adFinished and stays on this
        // screen. Both branches cancel the timer and set seconds back to -1.
        drumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!SharedState.canShowAd(Piano_Keyboard_Activity.this) ||
                        !SharedState.adTimeReached) {
                    try {
                        timer.cancel();
                        seconds = -1;
                        Intent intent = new Intent(getApplicationContext(), DrumSetActivity.class);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        throw new RuntimeException(e);
                    } catch (NullPointerException e) {
                        throw new RuntimeException(e);
                    } catch (OutOfMemoryError e) {
                        throw new RuntimeException(e);
                    } catch (RuntimeException e) {
                        throw new RuntimeException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                } else {
                    try {
                        seconds = -1;
                        timer.cancel();
                        InterstitialHelper.getInstance(Piano_Keyboard_Activity.this).showAd(
                                Piano_Keyboard_Activity.this,
                                new InterstitialHelper.InterstitialCallback() {
                                    @Override
                                    public void onAdShown() {
                                        // Lets SharedState record that an ad was shown, which
                                        // feeds the next canShowAd check.
                                        SharedState.adShown(Piano_Keyboard_Activity.this);

                                    }

                                    @Override
                                    public void onAdFailed() {
                                        SharedState.adFinished();

                                    }

                                    @Override
                                    public void onAdClosed() {
                                        SharedState.adFinished();

                                        try {
                                            Intent intent = new Intent(getApplicationContext(), DrumSetActivity.class);
                                            startActivity(intent);


                                        } catch (ActivityNotFoundException e) {
                                            throw new RuntimeException(e);
                                        } catch (NullPointerException e) {
                                            throw new RuntimeException(e);
                                        } catch (OutOfMemoryError e) {
                                            throw new RuntimeException(e);
                                        } catch (RuntimeException e) {
                                            throw new RuntimeException(e);
                                        } catch (Exception e) {
                                            throw new RuntimeException(e);
                                        }
                                    }

                                    @Override
                                    public void onAdSkipped() {
                                        SharedState.adFinished();

                                    }
                                },
                                true,
                                false
                        );
                    } catch (NullPointerException | OutOfMemoryError | IllegalStateException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // This must run in onCreate, because onPause and onResume use the static playButton that
        // bindViews sets.
        songPlayerControls = SongPlayerControls
                .create(this, findViewById(R.id.song_player_controls));
        // Same ad rule as the drum button, but it leads to Main_Activity.
        tablaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!SharedState.canShowAd(Piano_Keyboard_Activity.this) ||
                        !SharedState.adTimeReached) {
                    try {
                        timer.cancel();
                        seconds = -1;
                        Intent intent = new Intent(getApplicationContext(), Main_Activity.class);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        throw new RuntimeException(e);
                    } catch (NullPointerException e) {
                        throw new RuntimeException(e);
                    } catch (OutOfMemoryError e) {
                        throw new RuntimeException(e);
                    } catch (RuntimeException e) {
                        throw new RuntimeException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }


                } else {


                    try {


                        seconds = -1;
                        timer.cancel();
                        InterstitialHelper.getInstance(Piano_Keyboard_Activity.this).showAd(
                                Piano_Keyboard_Activity.this,
                                new InterstitialHelper.InterstitialCallback() {
                                    @Override
                                    public void onAdShown() {
                                        SharedState.adShown(Piano_Keyboard_Activity.this);

                                    }

                                    @Override
                                    public void onAdFailed() {
                                        SharedState.adFinished();

                                    }

                                    @Override
                                    public void onAdClosed() {
                                        SharedState.adFinished();

                                        try {
                                            Intent intent = new Intent(getApplicationContext(), Main_Activity.class);
                                            startActivity(intent);



                                        } catch (ActivityNotFoundException e) {
                                            throw new RuntimeException(e);
                                        } catch (NullPointerException e) {
                                            throw new RuntimeException(e);
                                        } catch (OutOfMemoryError e) {
                                            throw new RuntimeException(e);
                                        } catch (RuntimeException e) {
                                            throw new RuntimeException(e);
                                        } catch (Exception e) {
                                            throw new RuntimeException(e);
                                        }
                                    }

                                    @Override
                                    public void onAdSkipped() {
                                        SharedState.adFinished();

                                    }
                                },
                                true,
                                false
                        );
                    } catch (NullPointerException | OutOfMemoryError | IllegalStateException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        selectFilesButton = findViewById(R.id.btn_select_files);
        // Stops a playing song and clears prepared before opening the picker, so the player is
        // idle while another song is chosen. Request code 0 is the value onActivityResult checks.
        selectFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songPlayer.isPlaying()) {
                    songPlayer.stop();
                    songPlayerControls.prepared = false;
                    playButton.setImageResource(R.drawable.songplay);
                }
                try {
                    startActivityForResult(new Intent(getApplicationContext(), Song_Selection_Activity.class), 0);
                } catch (IllegalAccessError | OutOfMemoryError | RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        // Shares the system back path, so both ways of leaving stop the song and open
        // Home_Play_Activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();


            }
        });
        lockButton = findViewById(R.id.img_lock);
        // Toggles lock task mode, changing the icon each time. While it is on, onKeyDown shows a
        // hint instead of passing keys to the superclass.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (!am.isInLockTaskMode()) {

                    startLockTask();
                    lockButton.setImageResource(R.drawable.ic_lock);

                } else {
                    stopLockTask();
                    lockButton.setImageResource(R.drawable.ic_unlock);

                }

            }
        });

        // Starts auto play when the flag is clear, otherwise calls onAutoPlayStopped. The flag is
        // then inverted.
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMode = 1;
                if (autoPlaying) {
                    onAutoPlayStopped();

                } else {
                    pv.autoPlay(notes);

                }
                autoPlaying = !autoPlaying;
            }
        });

        context = this;
        // initialize volume control
        initVolumeControl();

        // RecordClickListener gets this activity, whose public recording, stopwatch and dialog
        // methods are available to it.
        recordButton.setOnClickListener(new RecordClickListener(this));
        // Banner ads
        adContainer = findViewById(R.id.ad_view_container);

        // Create an ad view.
        adView = new AdView(Piano_Keyboard_Activity.this);
        // The ad unit id comes from resources, and the view is added to its container before
        // loadBannerAd sizes it and sends the request.
        adView.setAdUnitId(getString(R.string.ad_id_banner));
        adContainer.addView(adView);

        loadBannerAd();


    }


    private SeekBar volumeBar = null;
    private AudioManager audioManager = null;
    public Context context;
    /**
     * Binds seekBar1 to the music stream. The bar's maximum and starting value come from
     * AudioManager, so each bar step is one system volume step.
     */
    private void initVolumeControl() {
        try {
            volumeBar = findViewById(R.id.seekBar1);
            audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeBar.setMax(maxVolume);
            // Set current progress to progress bar
            int currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // The current volume is set before the listener is attached, so loading it does not
            // write the same value back.
            volumeBar.setProgress(currentVolume);
            volumeBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // Flags 0 changes the volume without showing the system volume panel
                            // or playing a sound.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Records the microphone into a file under the public Music directory, in a Piano folder
     * created on demand, named Piano_ plus the current time in milliseconds. The MediaRecorder
     * calls follow its required order: source, format, encoder, output, prepare, start. The path
     * is kept in recordingPath for stopRecording.
     */
    void startRecording() {
        try {

            recorder = new MediaRecorder();

            Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_SHORT).show();
            String folderName = "Piano";
            File recordingDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), folderName);
            if (!recordingDirectory.exists()) {
                recordingDirectory.mkdirs();
            }

            recordingPath = new File(recordingDirectory, "Piano_" + System.currentTimeMillis() + ".mp3").getPath();

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            recorder.setOutputFile(recordingPath);


            try {
                recorder.prepare();
            } catch (IOException e) {
                // A failed prepare is only logged, and start() still runs; any exception it throws
                // is caught by the outer handlers.
                Log.e("TAG", "prepare() failed");
            }
            recorder.start();

        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onLoadSuccess() {

    }
    @Override
    public void onLoadFailed(Exception e) {
        // Returns to Home_Play_Activity and finishes this screen, so a failed audio load leaves
        // the piano screen.
        Toast.makeText(getApplicationContext(), "Failed to loading,Try Again", Toast.LENGTH_SHORT).show();
        try {
            startActivity(new Intent(getApplicationContext(), Home_Play_Activity.class));
            finish();
        } catch (ActivityNotFoundException | OutOfMemoryError | IllegalStateException | NullPointerException e1) {
            e1.printStackTrace();
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }
    @Override
    public void onLoadStart() {
        // The dialog's progress is driven by time, not by the values onLoadProgress receives.
        showLoadingDialog();
    }

    @Override
    public void onLoadProgress(int progress) {
        Log.e("TAG", "progress:" + progress);
    }
    public void showLoadingDialog() {
        // new Handler() binds to the looper of the thread that calls this method. Each message
        // adds 2 to the dialog's progress.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadingDialog.incrementProgressBy(2);
            }
        };
        loadingDialog = new ProgressDialog(Piano_Keyboard_Activity.this);
        loadingDialog.setMax(100);
        loadingDialog.setIcon(R.drawable.ic_pianoa);
        loadingDialog.setMessage("Please Wait While It's Loading...");
        loadingDialog.setTitle("Keyboard Keyboard");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        // A background thread posts one message every 200 ms. With a maximum of 100 and steps of
        // 2, about 50 messages and roughly 10 seconds pass before progress reaches 100 and the
        // loop dismisses the dialog and ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (loadingDialog.getProgress() <= loadingDialog.getMax()) {
                        Thread.sleep(200);
                        handler.sendMessage(handler.obtainMessage());
                        // At the maximum the dialog closes, the toast shows on the UI thread and
                        // the loop ends.
                        if (loadingDialog.getProgress() == loadingDialog.getMax()) {
                            loadingDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Enjoy Piano Keyboard", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void showRecordingDialog() {
        // Opened from onmyfiles. "yes" opens My_Recording_Fragment_Activity after setting the
        // shared state, and "No" only closes the dialog.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Piano_Keyboard_Activity.this);
        alertDialog.setMessage("View Recording File");
        alertDialog.setTitle("Perfect Piano Keyboard");
        alertDialog.setIcon(R.mipmap.logo_clasicaltabla);
        alertDialog.setPositiveButton("yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // config.AppConfig.selectedInstrument is set to the piano (2) before
                            // the recordings screen opens.
                            viewState = 1;
                            config.AppConfig.selectedInstrument = 2;
                            viewState = 2;
                            try {
                                Intent intent = new Intent(getApplicationContext(), My_Recording_Fragment_Activity.class);
                                startActivity(intent);


                            } catch (OutOfMemoryError | RuntimeException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    public void stopRecording() {
        try {
            // Stops and releases whichever recorder startRecording or startRecordingToMediaStore
            // left in the field, then clears it. Any exception, including one thrown when no
            // recording is running, is printed instead of propagated.
            recorder.stop();
            recorder.release();
            recorder = null;

            // Only the pre-Q recording has a file path to scan; a media store recording needs none.
            if (recordingPath != null) {
                // The scan broadcast asks the media scanner to index the new file, so it shows up
                // in media queries.
                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(recordingPath));
                mediaScannerIntent.setData(uri);
                this.sendBroadcast(mediaScannerIntent);
            }
            Toast.makeText(getApplicationContext(), "Save Successfully", Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 matches the picker started by the select-files button. A cancelled result
        // changes nothing, and a successful one hands the song_uri extra to setSource, which
        // prepares it synchronously.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            songPlayerControls.setSource(data.getStringExtra("song_uri"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //----------Stopwatch start-----------------------------------
    public String formatTime() {
        // Handles one carry per call, so it relies on being called after every single increment of
        // seconds. For example, 00:59:60 turns into 01:00:00 through both carries. Hours above 99
        // print with more than two digits.
        if (seconds == 60) {
            minutes += 1;
            seconds = 0;
        }
        if (minutes == 60) {
            hours += 1;
            minutes = 0;
        }
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    /*------Stopwatch shown in the timer text---------*/
    public void startStopwatch () {
        try {
            // Replaces the timer field, so later cancel calls stop this stopwatch and not the
            // auto-play counter. Each tick adds one to seconds and shows the formatted time.
            timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    seconds++;
                    timerText.setText(formatTime());
                }

                @Override
                public void onFinish() {
                }
            };
            timer.start();
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Counts elapsed seconds and flags when at least 15 have passed
    public void startAutoPlayTimer() {

        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Publishes the count to SharedState, where the drum and tabla handlers read
                // adTimeReached. A count of 14 keeps the direct navigation path, and 15 allows the
                // ad path.
                tickCount++;
                SharedState.elapsedSeconds = tickCount;
                SharedState.adTimeReached = tickCount >= 15;
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();


    }




    /**
     * Writes the microphone recording into a new MediaStore audio entry through a file descriptor,
     * instead of a file path. The entry's display name is also kept in fileName, and its relative
     * path comes from Home_Play_Activity.pianoPath.
     */
    public void startRecordingToMediaStore() {
        try {
            Context context = getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            Uri audioUri;

            // Android Q and later address the primary external volume by name; earlier versions
            // use the fixed external audio URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                audioUri = MediaStore.Audio.Media.getContentUri(
                        MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            ContentValues details = new ContentValues();
            fileName = "Piano_" + System.currentTimeMillis() + ".mp3";
            details.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
            details.put(MediaStore.Audio.Media.RELATIVE_PATH, Home_Play_Activity.pianoPath);

            // Inserting file in MediaStore.
            Uri uri = resolver.insert(audioUri, details);

            ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "w");
            // The recorder is created only when the descriptor opened. Failures at any earlier
            // step, such as the insert, are caught below and leave no recording running.
            if (descriptor != null) {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(descriptor.getFileDescriptor());
                recorder.prepare();
                recorder.start();
                Toast.makeText(getApplicationContext(), "Recording Started", Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; after that the shared song is stopped and
        // Home_Play_Activity is opened. The on-screen back button takes the same path.
        super.onBackPressed();
        try {
            songPlayer.stop();
            startActivity(new Intent(getApplicationContext(), Home_Play_Activity.class));

        } catch (NoClassDefFoundError | ActivityNotFoundException | NullPointerException e) {
           e.printStackTrace();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // While the screen is pinned, key presses show a hint and return false without reaching
        // the superclass's key handling.
        if (am.isInLockTaskMode()) {

            Toast.makeText(this, "Please Press Long To Unlock Screen", Toast.LENGTH_SHORT).show();
            return false;

        } else {
            return super.onKeyDown(keyCode, event);

        }

    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {


        // Hands a long press to the superclass's key-down handling, which bypasses the lock check
        // in this class's onKeyDown.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the timer the field holds at this point.
        timer.cancel();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The player is static and outlives this screen, so it is paused here to stop audio when
        // the activity leaves the foreground; onResume starts it again only if it was playing.
        songWasPlaying = songPlayer.isPlaying();
        songPlayer.pause();
        playButton.setImageResource(R.drawable.ic_songplay);

    }

    @Override
    protected void onResume() {
        // Reasserts landscape if something changed the requested orientation while the screen was
        // away.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError e) {
                e.printStackTrace();
            }
        }
        super.onResume();
        if (songWasPlaying) songPlayer.start();
        // The icon follows the player's actual state, so a paused, finished or unprepared song
        // keeps the play icon.
        if (songPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_songpause);
        } else {
            playButton.setImageResource(R.drawable.ic_songplay);
        }
    }

    /**
     * Public, with a single View parameter, which is the signature an android:onClick layout
     * attribute requires. It opens the recordings dialog.
     */
    public void onmyfiles(View view) {
        try {
            showRecordingDialog();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
