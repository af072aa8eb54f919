/*
 * Runs a landscape xylophone screen that plays one of 13 note sounds chosen by touch x-position
 * across the key row, and plays a backing song on the static songPlayer, which the nested
 * SongControls drives. The song comes back from song selection through onActivityResult. The
 * record button toggles a microphone recording, written to a file before Android Q and through the
 * media store from Q on, with a one-second clock shown in timeText. A drop-down menu is animated
 * by chaining CountDownTimers whose onFinish starts the next step by action name. The timer field
 * holds either the ad counter, which updates appstate.SharedState each second, or the recording
 * clock, and onCreate must assign it before any handler cancels it.
 */
package com.evtavia.classicalrealtabla.xylophone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavia.classicalrealtabla.BaseActivity;
import com.evtavia.classicalrealtabla.Home_Play_Activity;
import com.evtavia.classicalrealtabla.InterstitialHelper;
import com.evtavia.classicalrealtabla.My_Recording_Fragment_Activity;
import com.evtavia.classicalrealtabla.R;
import com.evtavia.classicalrealtabla.Song_Selection.Song_Selection_Activity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("WrongConstant")
public class Xylophone_Activity extends BaseActivity  {

    /**
     * Wraps the static songPlayer and songPlayButton of the outer class. The player's prepared,
     * error and completion callbacks set or clear ready, and togglePlayback checks ready before it
     * starts playback.
     */
    static class SongControls {
        public Activity activity;
        public View controlsView;
        /**
         * On error, the icon goes back to "play" and ready is cleared. Returning false lets
         * MediaPlayer go on to call the completion listener, which does the same again.
         */
        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                songPlayButton.setImageResource(R.drawable.songplay);
                SongControls.this.ready = false;
                return false;
            }
        };
        /**
         * Only preparedListener sets this to true. Errors, completion and reset() clear it, so a
         * song must be prepared again after any of these before it can play.
         */
        public boolean ready = false;
        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                songPlayButton.setImageResource(R.drawable.songplay);
                SongControls.this.ready = false;
            }
        };
        /**
         * Marks the loaded song as playable once the player reports that it is prepared.
         */
        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                SongControls.this.ready = true;
            }
        };
        /**
         * A tap while the song plays pauses it. Otherwise togglePlayback starts it, or shows a
         * toast when no prepared song exists.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songPlayer.isPlaying()) {
                    pause();
                } else {
                    togglePlayback();
                }
            }
        };

        /**
         * Registers the listeners on the static player. A later SongControls replaces these
         * listeners, because every instance shares the one player.
         */
        private SongControls(Activity activity) {
            songPlayer.setOnPreparedListener(this.preparedListener);
            songPlayer.setOnErrorListener(this.errorListener);
            songPlayer.setOnCompletionListener(this.completionListener);
            this.activity = activity;
        }

        /**
         * The listeners are attached in the constructor before bindViews assigns songPlayButton.
         * The callbacks read that static button, so it must be bound before any callback fires.
         */
        public static SongControls create(Activity activity, View controlsView) {
            SongControls controls = new SongControls(activity);
            controls.bindViews(controlsView);
            return controls;
        }

        /**
         * songPlayButton is static, so the button bound last is the one every listener and
         * lifecycle method updates.
         */
        private void bindViews(View view) {
            songPlayButton = view.findViewById(R.id.play);
            songPlayButton.setOnClickListener(this.clickListener);
            this.controlsView = view.findViewById(R.id.play_controls);
        }

        /**
         * ready stays true, so a later togglePlayback resumes from the paused position without
         * preparing again.
         */
        public void pause() {
            songPlayer.pause();
            songPlayButton.setImageResource(R.drawable.songplay);
        }

        /**
         * reset() first puts the player back to idle, because setDataSource is only accepted in
         * that state. A failing URI or prepare is only printed, which leaves ready false, so the
         * play button then shows the "not ready" toast.
         */
        public void loadSong(String songUri) {
            reset();
            try {
                songPlayer.setDataSource(songUri);
                songPlayer.prepare();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * ready is cleared before reset, so no start can slip in against a player that is not
         * prepared.
         */
        public void reset() {
            this.ready = false;
            if (songPlayer.isPlaying()) {
                songPlayer.stop();
            }
            songPlayer.reset();
        }

        /**
         * Starts playback and switches the icon to "pause" only when prepared. Otherwise only the
         * toast is shown and the player is left as it is.
         */
        public void togglePlayback() {
            if (this.ready) {
                songPlayer.start();
                songPlayButton.setImageResource(R.drawable.songpause);
                return;
            }
            Toast.makeText(this.activity, this.activity.getString(R.string.Song_not_ready_or_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set on every menu-timer tick and cleared in onFinish. A nonzero value lets onRestart resume
     * an interrupted menu step for the time that was left.
     */
    private long remainingMillis;
    private String lastAction;
    /**
     * The one running menu animation step. Each new step cancels this one first, so two chains
     * never run together.
     */
    private CountDownTimer menuTimer;
    /**
     * playNote cycles menuIndex between 0 and menuIndexMax, so it only takes the values 0 and 1.
     */
    private int menuIndex, menuIndexMax = 1;
    /**
     * Counts down from the last menu button to 0 while the buttons are shown or hidden one per
     * tick.
     */
    private int buttonAnimIndex;
    private int[] menuButtonIds = {R.id.comparte, R.id.mas, R.id.apagar};
    /**
     * keyWidth is a thirteenth of the measured key row width, set in onWindowFocusChanged and read
     * by the touch handler.
     */
    private float keyWidth, keyHeight;
    /**
     * One player per note slot, in the same order as noteSoundIds and noteTileIds. playNote
     * releases and recreates a slot each time that note sounds.
     */
    private MediaPlayer[] notePlayers = new MediaPlayer[13];
    private int[] noteSoundIds = {R.raw.audio_01, R.raw.audio_02, R.raw.audio_03, R.raw.audio_04, R.raw.audio_05, R.raw.audio_06, R.raw.audio_07, R.raw.audio_08, R.raw.audio_09, R.raw.audio_10, R.raw.audio_11, R.raw.audio_12, R.raw.audio_13};
    private int[] noteTileIds = {R.id.t00,R.id.t01,R.id.t02,R.id.t03,R.id.t04,R.id.t05,R.id.t06,R.id.t07,R.id.t08,R.id.t09,R.id.t10,R.id.t11,R.id.t12};
    private int buttonAnimDelay = 100;
    private int menuOpen = 0;
    private int menuAnimDuration = 100;
    public static Handler mainHandler;
    /**
     * A value outside 0..12, so the next key touched always plays. ACTION_UP restores it.
     */
    private int lastNote = 1000;
    private float viewWidth;
    private float viewHeight;
    /**
     * Static and created once, so it lives across activity instances. SongControls and the
     * lifecycle methods all drive the same player.
     */
    public static MediaPlayer songPlayer = new MediaPlayer();
    private SongControls songControls;
    public static ImageView songPlayButton;
    private ImageView recordButton;
    private ImageView lockButton;
    MediaRecorder mediaRecorder;
    /**
     * Starts at -1 so the counter's first tick reports 0.
     */
    int tickCount = -1;
    // Shared by the ad counter and the recording clock; the latest started one is kept
    CountDownTimer timer;
    /**
     * seconds starts at -1 so the clock's first tick shows 00:00:00. minutes and hours carry in
     * formatElapsed.
     */
    int seconds=-1,minutes,hours;
    private ImageView selectFilesButton;
    private LinearLayout keyboardLayout;
    private TextView timeText;
    String recordingFileName;
    File recordingFile;
    /**
     * true while no recording runs. The record button flips it after each start or stop attempt.
     */
    boolean idle = true;
    Intent recordingsIntent;


    /**
     * Request code 0 matches the song-selection launches below. Any other result, including a
     * cancel, leaves the current song loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only on a successful result, and the "song_uri" extra goes straight to
        // loadSong.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            this.songControls.loadSong(data.getStringExtra("song_uri"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back does not call super, so this activity is not finished here. A recording is stopped and
     * saved as the record button does. The song is stopped,
     * whichever timer the field holds is cancelled, the shared ad counter is reset to -1, and
     * Home is started on top.
     */
    @Override
    public void onBackPressed() {
        if (!idle) recordButton.performClick();
        timer.cancel();
        songPlayer.stop();
        appstate.SharedState.counter = -1;
        startActivity(new Intent(getApplicationContext(), Home_Play_Activity.class));
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_xylophone);

        // From Android 8.1, setShowWhenLocked, setTurnScreenOn and requestDismissKeyguard let the
        // screen show over the lock screen. Older releases get the same effect through the window
        // flags in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            ((KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE)).requestDismissKeyguard(this, null);

            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Static, so any instance can post to the main thread through it. Each onCreate replaces
        // it.
        mainHandler = new Handler(Looper.getMainLooper());

        // This assigns timer before any click handler calls timer.cancel(). Those handlers rely on
        // timer never being null.
        startCounterTimer();

        this.recordButton = findViewById(R.id.start_record);
        this.timeText = findViewById(R.id.text);

        // Must come after setContentView, since bindViews looks the play button up in this layout.
        this.songControls = SongControls.create(this, findViewById(R.id.song_player_controls));

        selectFilesButton = findViewById(R.id.btn_select_files);
        selectFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                            // Both branches reset seconds and cancel timer before leaving for song
                            // selection. A playing song is stopped first, and its icon goes back
                            // to "play".
                            if (songPlayer.isPlaying()) {
                                songPlayer.stop();
                                songPlayButton.setImageResource(R.drawable.songplay);
                                // adReady only turns true after the counter timer has ticked at
                                // least eleven times. Both branches here stop the song first, then
                                // either show the ad or open song selection directly.
                                if (appstate.SharedState.shouldShowAd(Xylophone_Activity.this) && appstate.SharedState.adReady) {
                                    try {
                                        seconds = -1;
                                        timer.cancel();
                                        // Song selection opens from onAdClosed. onAdFailed and
                                        // onAdLoaded only hide the loader.
                                        InterstitialHelper.getInstance(Xylophone_Activity.this).showAd(Xylophone_Activity.this, new InterstitialHelper.InterstitialCallback() {

                                            @Override
                                            public void onAdRequested() {
                                                // Show loader when ad is requested
                                                appstate.SharedState.showLoader(Xylophone_Activity.this);
                                            }
                                            @Override
                                            public void onAdLoaded() {
                                                // Hide loader when ad is loaded
                                                appstate.SharedState.hideLoader();
                                            }

                                            @Override
                                            public void onAdClosed() {
                                                // Hide loader when ad is closed
                                                appstate.SharedState.hideLoader();

                                                // Execute the original action after ad closes
                                                try {
                                                    // Request code 0 is the one onActivityResult checks
                                                    // for a chosen song.
                                                    startActivityForResult(new Intent(Xylophone_Activity.this.getApplicationContext(), Song_Selection_Activity.class), 0);
                                                } catch (ActivityNotFoundException e) {
                                                    // Each failure is wrapped and rethrown as a
                                                    // RuntimeException, including OutOfMemoryError.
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
                                            public void onAdFailed() {
                                                // Hide loader if ad fails
                                                appstate.SharedState.hideLoader();
                                            }
                                        }, true,false);
                                    } catch (NullPointerException | OutOfMemoryError | IllegalStateException |
                                             ActivityNotFoundException e) {
                                        // Failures while showing the ad are only printed. Song
                                        // selection is then not opened.
                                        e.printStackTrace();
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        timer.cancel();
                                        seconds = -1;
                                        startActivityForResult(new Intent(Xylophone_Activity.this.getApplicationContext(), Song_Selection_Activity.class), 0);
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
                            } else {
                                // The counter is cancelled before the ad check, so it stops
                                // whether or not an ad follows.
                                seconds = -1;
                                timer.cancel();
                                if (appstate.SharedState.shouldShowAd(Xylophone_Activity.this) && appstate.SharedState.adReady) {
                                    try {
                                        InterstitialHelper.getInstance(Xylophone_Activity.this).showAd(Xylophone_Activity.this, new InterstitialHelper.InterstitialCallback() {

                                            @Override
                                            public void onAdRequested() {
                                                // Show loader when ad is requested
                                                appstate.SharedState.showLoader(Xylophone_Activity.this);
                                            }

                                            @Override
                                            public void onAdLoaded() {
                                                // Hide loader when ad is loaded
                                                appstate.SharedState.hideLoader();
                                            }

                                            @Override
                                            public void onAdClosed() {
                                                // Hide loader when ad is closed
                                                appstate.SharedState.hideLoader();

                                                // Execute the original action after ad closes
                                                try {

                                                    startActivityForResult(new Intent(Xylophone_Activity.this.getApplicationContext(), Song_Selection_Activity.class), 0);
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
                                            public void onAdFailed() {
                                                // Hide loader if ad fails
                                                appstate.SharedState.hideLoader();
                                            }
                                        }, true,false);
                                    } catch (NullPointerException | OutOfMemoryError | IllegalStateException |
                                             ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        timer.cancel();
                                        seconds = -1;
                                        startActivityForResult(new Intent(Xylophone_Activity.this.getApplicationContext(), Song_Selection_Activity.class), 0);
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
                            }

            }
        });


        // Toggles between starting and stopping a recording, with idle as the current state.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (idle) {
                    try {
                        recordButton.setImageResource(R.drawable.ic_rec1_off);
                        // Before Android Q, startRecording writes to the public Music/Xylophone
                        // folder under its own name. recordingFile below is still built for the
                        // toast and the scan on stop.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) startRecording();
                        try {
                            // mkdir creates only the last folder level, so the parent of
                            // xylophonePath must already exist.
                            File folder = new File(Home_Play_Activity.xylophonePath);
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                            // The name is "Xylo", two spaces, a two-digit month, day and year
                            // separated by spaces, then hours, minutes and seconds, and ".mp3".
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM dd yy HHmmss");
                            recordingFileName = "Xylo  " + simpleDateFormat.format(new Date()) + ".mp3";
                            recordingFile = new File(folder, recordingFileName);
                            // Android Q and later record into the media store, earlier releases
                            // through startRecording above; one recorder either way.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startMediaStoreRecording();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This replaces timer with the one-second recording clock, so later
                        // timer.cancel() calls stop this clock rather than the ad counter.
                        startElapsedTimer();
                    } catch (IllegalStateException | NullPointerException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even when starting failed, so the next tap always takes the stop branch.
                    idle = false;
                } else {
                    try {
                        // Here timer holds the recording clock started above, so cancelling it
                        // freezes the clock before the display is reset.
                        timer.cancel();
                        recordButton.setImageResource(R.drawable.ic_rec1_on);
                        seconds = -1;
                        minutes = 0;
                        hours = 0;
                        timeText.setText("00:00:00");
                        // stopRecording nulls mediaRecorder once it stops cleanly. The block below
                        // therefore only runs when that call threw before the null assignment.
                        stopRecording();
                        if (mediaRecorder != null) {
                            try {
                                mediaRecorder.stop();
                                mediaRecorder.reset();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        // recordingFile is set whenever a start built a name, so the toast and the
                        // media scan also run on Android Q and later.
                        if (recordingFile != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.Saved_Successfully), Toast.LENGTH_SHORT).show();
                            MediaScannerConnection.scanFile(Xylophone_Activity.this, new String[]{recordingFile.toString()}, null, null);
                        }
                    } catch (OutOfMemoryError | RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    idle = true;
                }
            }
        });

        this.lockButton = findViewById(R.id.img_lock);
        this.lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {
                try {
                    // Each tap flips lock task mode and shows the matching icon. Errors, including
                    // a missing method on old releases, are only printed.
                    if (!((ActivityManager) Xylophone_Activity.this.getSystemService(ACTIVITY_SERVICE)).isInLockTaskMode()) {
                        Xylophone_Activity.this.startLockTask();
                        Xylophone_Activity.this.lockButton.setImageResource(R.drawable.lock);
                        return;
                    }
                    Xylophone_Activity.this.stopLockTask();
                    Xylophone_Activity.this.lockButton.setImageResource(R.drawable.unlock);
                } catch (NoSuchMethodError | OutOfMemoryError | RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        keyboardLayout = findViewById(R.id.teclas2);
        // maps the touch x-position to one of the 13 keys
        keyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Coordinates are relative to the key row. Only x selects a key.
                int evX = (int) event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // With a measured row 1300 px wide, keyWidth is 100: x = 250 lies in (200,
                        // 300] and plays note 2, and x = 100 plays note 0. Any x outside 0 to
                        // 13·keyWidth falls to the last branch.
                        if (0 <= evX && evX <= keyWidth) {
                            playNote(0);
                        } else if (keyWidth < evX && evX <= 2 * keyWidth) {
                            playNote(1);
                        } else if (keyWidth * 2 < evX && evX <= 3 * keyWidth) {
                            playNote(2);
                        } else if (keyWidth * 3 < evX && evX <= 4 * keyWidth) {
                            playNote(3);
                        } else if (keyWidth * 4 < evX && evX <= 5 * keyWidth) {
                            playNote(4);
                        } else if (keyWidth * 5 < evX && evX <= 6 * keyWidth) {
                            playNote(5);
                        } else if (keyWidth * 6 < evX && evX <= 7 * keyWidth) {
                            playNote(6);
                        } else if (keyWidth * 7 < evX && evX <= 8 * keyWidth) {
                            playNote(7);
                        } else if (keyWidth * 8 < evX && evX <= 9 * keyWidth) {
                            playNote(8);
                        } else if (keyWidth * 9 < evX && evX <= 10 * keyWidth) {
                            playNote(9);
                        } else if (keyWidth * 10 < evX && evX <= 11 * keyWidth) {
                            playNote(10);
                        } else if (keyWidth * 11 < evX && evX <= 12 * keyWidth) {
                            playNote(11);
                        } else if (keyWidth * 12 < evX && evX <= 13 * keyWidth) {
                            playNote(12);
                        } else {
                            // Touches beyond the last key, or at negative x, play note 9.
                            playNote(9);
                        }
                        // Returning true on ACTION_DOWN keeps the MOVE events coming. Sliding
                        // across keys plays each new key once, because playNote ignores a repeat
                        // of lastNote.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Clears lastNote, so tapping the same key again sounds it again.
                        lastNote = 1000;
                        return true;
                    default:
                        return true;
                }
            }
        });

        ImageView btnMenu = findViewById(R.id.menu);
        btnMenu.setImageResource(R.mipmap.flecha_abajo);
        btnMenu.setBackgroundResource(R.drawable.transparencia);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // menuOpen is 0 when closed and 1 when open. Each branch flips the arrow and
                // starts a single delay whose onFinish chains into the step that shows or hides
                // the buttons.
                if (menuOpen == 0) {
                    ImageView b = findViewById(R.id.menu);
                    b.setImageResource(R.mipmap.flecha_arriba);
                    findViewById(R.id.menu).clearAnimation();
                    findViewById(R.id.menu).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onclic));
                    cancelTimer(menuTimer);
                    // Duration equals interval, so this timer only waits menuAnimDuration ms and
                    // then runs onFinish for "abre_menu".
                    menuTimer = createMenuTimer(menuAnimDuration, menuAnimDuration, "abre_menu");
                    menuTimer.start();
                    menuOpen = 1;
                } else {
                    ImageView b = findViewById(R.id.menu);
                    b.setImageResource(R.mipmap.flecha_abajo);
                    b.setBackgroundResource(R.drawable.transparencia);
                    findViewById(R.id.menu).clearAnimation();
                    findViewById(R.id.menu).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onclic));
                    cancelTimer(menuTimer);
                    menuTimer = createMenuTimer(menuAnimDuration, menuAnimDuration, "cierra_menu");
                    menuTimer.start();
                    menuOpen = 0;
                }
            }
        });

        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the tapped button's index in menuButtonIds. The index picks the action
                // whose onFinish runs after menuAnimDuration ms.
                for (int i = 0; i < menuButtonIds.length; i++) {
                    if (view.getId() == menuButtonIds[i]) {
                        findViewById(menuButtonIds[i]).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onclic));
                        cancelTimer(menuTimer);
                        String action = "";
                        // Index 0 hides all menu buttons and marks the menu closed at once, then
                        // opens the share chooser. Its "compartir" step does nothing more in
                        // onFinish.
                        if (i == 0) {
                            for (int id : menuButtonIds) {
                                findViewById(id).clearAnimation();
                                findViewById(id).setVisibility(View.INVISIBLE);
                            }
                            menuOpen = 0;

                            String appPackageName = getPackageName();
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String appName = getString(R.string.app_name);
                            String subject = getString(R.string.comparte);
                            String title = getString(R.string.via);
                            String shareMessage = subject + " https://play.google.com/store/apps/details?id=" + appPackageName;
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

                            startActivity(Intent.createChooser(sharingIntent, title));

                            action = "compartir";

                        } else if (i == 1) {
                            action = "ver_mas";
                        } else if (i == 2) {
                            action = "apagar";
                        }
                        menuTimer = createMenuTimer(menuAnimDuration, menuAnimDuration, action);
                        menuTimer.start();
                    }
                }
            }
        };
        for (int id : menuButtonIds) {
            findViewById(id).setOnClickListener(menuClickListener);
        }
        // menuIndex is still 0 here, so this hides the first menu button.
        findViewById(menuButtonIds[menuIndex]).setVisibility(View.INVISIBLE);
        // Opens the recordings screen with a scene transition animation. Failures are only
        // printed.
        findViewById(R.id.recording).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    config.AppConfig.selectedInstrument = 4;

                    recordingsIntent = new Intent(getApplicationContext(), My_Recording_Fragment_Activity.class);
                    startActivity(recordingsIntent, ActivityOptions.makeSceneTransitionAnimation(Xylophone_Activity.this).toBundle());


                } catch (OutOfMemoryError | RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // While in lock task mode every key is swallowed with a toast, and super is not called.
        if (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isInLockTaskMode()) {
            Toast.makeText(this, getString(R.string.Please_Press_Long_To_Unlock_Screen), Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Goes to super.onKeyDown directly, skipping the lock-task check above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without clearing ready, so onResume or the play button can continue from the same
        // position.
        songPlayer.pause();
        songPlayButton.setImageResource(R.drawable.songplay);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A menu step was cut off by onStop's cancel. It is restarted with the time that was left
        // as both duration and interval, so it runs straight to its onFinish. Otherwise the menu
        // is reset to closed, with all buttons hidden.
        if (this.remainingMillis != 0) {
            this.menuTimer = createMenuTimer(this.remainingMillis, this.remainingMillis, this.lastAction);
            this.menuTimer.start();
            return;
        }
        ImageView btnMenu = findViewById(R.id.menu);
        btnMenu.setImageResource(R.mipmap.flecha_abajo);
        btnMenu.setBackgroundResource(R.drawable.transparencia);
        for (int id : this.menuButtonIds) {
            findViewById(id).setVisibility(View.INVISIBLE);
        }
        this.menuOpen = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start() is called on every resume, and the icon then shows whatever state the player
        // actually reached.
        songPlayer.start();
        if (songPlayer.isPlaying()) {
            songPlayButton.setImageResource(R.drawable.songpause);
        } else {
            songPlayButton.setImageResource(R.drawable.songplay);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees every note player. playNote makes new ones on the next touch.
        for (MediaPlayer notePlayer : this.notePlayers) {
            if (notePlayer != null) {
                notePlayer.release();
            }
        }
        // remainingMillis and lastAction are kept, so onRestart can resume the cancelled step.
        cancelTimer(this.menuTimer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured sizes are known once the window has focus. This runs on focus loss as well, and
        // recomputes keyWidth each time (for example 1300 / 13 = 100).
        this.viewWidth = this.keyboardLayout.getMeasuredWidth();
        this.viewHeight = this.keyboardLayout.getMeasuredHeight();
        this.keyWidth = this.viewWidth / 13.0f;
        this.keyHeight = this.viewHeight / 13.0f;
    }

    /**
     * Builds one menu step named by action. onFinish either chains the next step or acts, and
     * onTick records progress for onRestart and animates one button per tick for the show and hide
     * steps.
     */
    private CountDownTimer createMenuTimer(long millisInFuture, long interval, final String action) {
        return new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onFinish() {
                remainingMillis = 0;
                if (action.equals("abre_menu")) {
                    cancelTimer(menuTimer);
                    // Each chained step gets 100 + 3·100 = 400 ms with 100 ms ticks, starting at
                    // index 2, so the three buttons animate one per tick from the last id down to
                    // the first.
                    buttonAnimIndex = menuButtonIds.length - 1;
                    long duration = buttonAnimDelay + (menuButtonIds.length * buttonAnimDelay);
                    menuTimer = createMenuTimer(duration, buttonAnimDelay, "cae_boton");
                    menuTimer.start();
                } else if (action.equals("cierra_menu")) {
                    cancelTimer(menuTimer);
                    buttonAnimIndex = menuButtonIds.length - 1;
                    long duration = buttonAnimDelay + (menuButtonIds.length * buttonAnimDelay);
                    menuTimer = createMenuTimer(duration, buttonAnimDelay, "sube_boton");
                    menuTimer.start();
                } else if (!action.equals("compartir") && !action.equals("ayudar")) {
                    if (action.equals("ver_mas")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/ExamplePage")));
                    } else if (action.equals("apagar")) {
                        // A running recording is stopped and saved through the record button's
                        // stop branch before the activity finishes.
                        if (!idle) recordButton.performClick();
                        finish();
                    } else if (action.equals("cae_boton")) {
                        // After the per-tick animations, all buttons are set visible, so none
                        // stays hidden if a tick was skipped.
                        for (int id : menuButtonIds) {
                            findViewById(id).clearAnimation();
                            findViewById(id).setVisibility(View.VISIBLE);
                        }
                    } else if (action.equals("sube_boton")) {
                        for (int id : menuButtonIds) {
                            findViewById(id).clearAnimation();
                            findViewById(id).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Every step stores its remaining time and action here, even when the tick itself
                // does nothing else.
                remainingMillis = millisUntilFinished;
                lastAction = action;
                // Show and hide steps animate the button at buttonAnimIndex and then decrement it.
                // Once the index is below 0, and for every other action, the tick returns early.
                if (!action.equals("cae_boton") || buttonAnimIndex < 0) {
                    if (action.equals("sube_boton") && buttonAnimIndex >= 0) {
                        findViewById(menuButtonIds[buttonAnimIndex]).setVisibility(View.INVISIBLE);
                        findViewById(menuButtonIds[buttonAnimIndex]).clearAnimation();
                        findViewById(menuButtonIds[buttonAnimIndex]).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.botones_menu_sube));
                    } else {
                        return;
                    }
                } else {
                    findViewById(menuButtonIds[buttonAnimIndex]).setVisibility(View.VISIBLE);
                    findViewById(menuButtonIds[buttonAnimIndex]).clearAnimation();
                    findViewById(menuButtonIds[buttonAnimIndex]).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.botones_menu));
                }
                buttonAnimIndex--;
            }
        };
    }

    private void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * menuIndex goes 0 → 1 → 0, wrapping once it passes menuIndexMax. If the menu is open, it is
     * closed the same way the menu button closes it, so playing a note closes an open menu.
     */
    private void cycleMenuIndex() {
        this.menuIndex++;
        if (this.menuIndex < 0) {
            this.menuIndex = this.menuIndexMax;
        }
        if (this.menuIndex > this.menuIndexMax) {
            this.menuIndex = 0;
        }
        if (this.menuOpen == 1) {
            ImageView btnMenu = findViewById(R.id.menu);
            btnMenu.setImageResource(R.mipmap.flecha_abajo);
            btnMenu.setBackgroundResource(R.drawable.transparencia);
            findViewById(R.id.menu).clearAnimation();
            findViewById(R.id.menu).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onclic));
            cancelTimer(this.menuTimer);
            this.menuTimer = createMenuTimer(this.menuAnimDuration, this.menuAnimDuration, "cierra_menu");
            this.menuTimer.start();
            this.menuOpen = 0;
        }
    }

    private void playNote(int noteIndex) {
        // The same note is ignored until a different key or ACTION_UP changes lastNote.
        if (this.lastNote != noteIndex) {
            this.lastNote = noteIndex;
            if (this.notePlayers[noteIndex] != null) {
                // Releases the previous player of this note before replacing it, so at most one
                // player per note is held.
                this.notePlayers[noteIndex].release();
            }
            this.notePlayers[noteIndex] = MediaPlayer.create(this, this.noteSoundIds[noteIndex]);
            this.notePlayers[noteIndex].start();
            // Each new note cycles the menu index and closes an open menu before the tile
            // animation runs.
            cycleMenuIndex();
            findViewById(this.noteTileIds[noteIndex]).clearAnimation();
            findViewById(this.noteTileIds[noteIndex]).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onclic2));
        }
    }

    /**
     * Static and set only by startRecording. stopRecording asks the scanner to index this path,
     * whichever instance recorded it.
     */
    private static String recordPath;

    private void startRecording() {
        try {
            this.mediaRecorder = new MediaRecorder();
            Toast.makeText(getApplicationContext(), getString(R.string.Start_recording), Toast.LENGTH_SHORT).show();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Xylophone");
            if (!file.exists()) {
                file.mkdirs();
            }
            recordPath = new File(file, "xylophone " + System.currentTimeMillis() + ".mp3").getPath();
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, then start. The output is 3GPP with AMR narrow-band audio from the
            // microphone.
            this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            this.mediaRecorder.setOutputFile(recordPath);
            try {
                // An IOException from prepare is dropped, and start() then runs as it would after
                // a successful prepare.
                this.mediaRecorder.prepare();
            } catch (IOException e) {
            }
            this.mediaRecorder.start();
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the recorder and clears the field, then asks the media scanner to index
     * recordPath, which only startRecording (before Android Q) sets.
     */
    public void stopRecording() {
        try {
            this.mediaRecorder.stop();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
            if (recordPath != null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(recordPath)));
                sendBroadcast(intent);
            }
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String formatElapsed() {
        // Carries only on an exact 60, which holds because the clock adds one second per tick. For
        // example, seconds 60 with minutes 59 becomes 0 seconds and 60 minutes, then 1 hour and 0
        // minutes, giving "01:00:00".
        if (this.seconds == 60) {
            this.minutes++;
            this.seconds = 0;
        }
        if (this.minutes == 60) {
            this.hours++;
            this.minutes = 0;
        }
        return String.format("%02d:%02d:%02d", this.hours, this.minutes, this.seconds);
    }


    public void startElapsedTimer() {
        // Long.MAX_VALUE means the clock never reaches onFinish. It runs until timer.cancel() is
        // called, and the field now refers to this clock.
        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                seconds++;
                timeText.setText(formatElapsed());
            }

            @Override
            public void onFinish() {
            }
        };

        timer.start();
    }


    public void startCounterTimer() {
        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Publishes the tick count to SharedState. adReady becomes true from count 10,
                // which is the eleventh tick, since the count starts at 0.
                int count = ++tickCount;
                appstate.SharedState.counter = count;
                if (count >= 10) {
                    appstate.SharedState.adReady = true;
                } else
                    appstate.SharedState.adReady = false;

            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    /**
     * Inserts a media-store row whose DISPLAY_NAME is recordingFileName and whose RELATIVE_PATH is
     * xylophonePath, opens it for writing, and records into its descriptor. recordingFileName must
     * be set first, as the record button does.
     */
    public void startMediaStoreRecording() {
        try {
            Toast.makeText(this, getString(R.string.Start_recording), Toast.LENGTH_SHORT).show();
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Uri currentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                currentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                currentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            ContentValues newSongDetail = new ContentValues();
            newSongDetail.put(MediaStore.Audio.Media.DISPLAY_NAME, recordingFileName);
            newSongDetail.put(MediaStore.Audio.Media.RELATIVE_PATH, Home_Play_Activity.xylophonePath);
            Uri recordingUri = contentResolver.insert(currentUri, newSongDetail);
            ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(recordingUri, "w");
            // No descriptor means no recorder is created, and mediaRecorder keeps its previous
            // value.
            if (descriptor != null) {
                this.mediaRecorder = new MediaRecorder();
                this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                this.mediaRecorder.setOutputFile(descriptor.getFileDescriptor());
                this.mediaRecorder.prepare();
                this.mediaRecorder.start();
            }
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
