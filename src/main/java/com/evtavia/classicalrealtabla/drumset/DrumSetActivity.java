/*
 * Shows a landscape drum kit whose pads each play a preloaded SoundPool sample when tapped,
 * alongside a song player and a microphone recorder. onCreate binds the views, loads the samples
 * and builds a SongPlayer, which wires the play/pause icon and listeners onto the static
 * MediaPlayer. A song picked on the selection screen comes back through onActivityResult and is
 * prepared by SongPlayer.load. RecordButtonClickListener toggles between starting a recording (a
 * timer plus a MediaRecorder writing to the media store on Android Q and later, or to a public
 * music folder before that) and stopping it. The MediaPlayer, play/pause icon, handler, recording
 * path and playing flag are static, so they outlive a single instance; onPause and onResume save
 * and restore playback across screens.
 */
package com.evtavia.classicalrealtabla.drumset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evtavia.classicalrealtabla.BaseActivity;
import com.evtavia.classicalrealtabla.Home_Play_Activity;
import com.evtavia.classicalrealtabla.My_Recording_Fragment_Activity;
import com.evtavia.classicalrealtabla.R;
import com.evtavia.classicalrealtabla.Song_Selection.Song_Selection_Activity;
import shared.SharedState;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class DrumSetActivity extends BaseActivity {
    ImageView recordButton, lockButton, recordingsButton, selectFilesButton;
    TextView timerText;
    TextView recordingText;
    TextView lockText;
    SoundPool soundPool;
    /**
     * Reassigned to a main-looper handler on every onCreate; the record listener uses it to defer
     * a recording start to a later main-thread message.
     */
    private static Handler mainHandler;
    MediaRecorder mediaRecorder;
    CountDownTimer elapsedTimer;
    private Animation loadingAnimation;
    private SongPlayer songPlayer;
    /**
     * Written only by startRecording with the file it records to; stopRecording sends that path to
     * the media scanner whenever it is non-null.
     */
    private static String recordingPath;
    /**
     * Flipped by RecordButtonClickListener; it decides whether the next record tap starts or
     * stops.
     */
    volatile boolean isRecording = false;

    /**
     * Shared by every instance of this screen; each SongPlayer constructor installs its prepared,
     * error and completion listeners on this one player.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    public static int soundIndex;
    /**
     * Set by SongPlayer.bindViews. onPause, onResume and the song-selection click all dereference
     * it, so SongPlayer.create must run in onCreate before any of them.
     */
    private static ImageView playPauseImage;

    //Sound id to play sound using soundpool
    int crashLeftSound = -1;
    /**
     * Each id stays -1 until onCreate replaces it with the id returned by soundPool.load. Left and
     * right pads that share a raw resource (crash1, ride, bell, bass) still get separate ids
     * because each load call creates its own sample.
     */
    int crashRightSound = -1;
    int rideLeftSound = -1;
    int rideRightSound = -1;
    int blockSound = -1;
    int bassLeftSound = -1;
    int snareSound = -1;
    int bassRightSound = -1;
    int tambourineSound = -1;
    int hihatOpenSound = -1;
    int bellLeftSound = -1;
    int tomLeftSound = -1;
    int tomCenterSound = -1;
    int tomRightSound = -1;
    int bellRightSound = -1;

    //ImageView of drumset
    ImageView crashLeftImage, hihatOpenImage, crashRightImage, rideLeftImage, bellLeftImage, tomLeftImage, tomCenterImage, tomRightImage;
    ImageView bellRightImage, rideRightImage, blockImage, bassLeftImage, snareImage, bassRightImage, tambourineImage;
    /**
     * Cleared by every record tap.
     */
    File outputFile;
    /**
     * Set by startRecordingToMediaStore to the media store name of the current recording.
     */
    String displayName;
    // Static like mediaPlayer: the screen that resumes may be a new instance, as after the recordings screen.
    private static boolean songWasPlaying;
    /**
     * Carried up from seconds by formatElapsedTime, and reset to zero when a recording stops.
     */
    int hours, minutes;
    /**
     * Starts at -1 so the first tick's increment shows 00:00:00; stopping a recording resets it to
     * -1.
     */
    int seconds = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one the select-files button passes to startActivityForResult; the
        // chosen song's uri arrives in the "song_uri" extra and is prepared at once.
        if (requestCode == 0 && resultCode == RESULT_OK)
            songPlayer.load(data.getStringExtra("song_uri"));
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // The base handling runs first; the song is then stopped, the home screen started and this
        // screen finished, and any failure is only printed.
        super.onBackPressed();
        try {
            mediaPlayer.stop();
            Intent intent = new Intent(getApplicationContext(), Home_Play_Activity.class);
            startActivity(intent);
            finish();
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drumset);
        //Adjust screen orientation to landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //Full screen, hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // At most two samples sound at once; when a third pad is hit while two still ring,
        // SoundPool stops one of the playing streams to make room.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        //Find id
        recordButton = findViewById(R.id.record);
        timerText = findViewById(R.id.text);
        recordingText = findViewById(R.id.tvrecording);
        lockText = findViewById(R.id.tvlock);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        crashLeftImage = findViewById(R.id.crash_left);
        hihatOpenImage = findViewById(R.id.hihat_open);
        crashRightImage = findViewById(R.id.crash_right);
        rideLeftImage = findViewById(R.id.ride_left);
        bellLeftImage = findViewById(R.id.bell_left);
        tomLeftImage = findViewById(R.id.tom_left);
        tomCenterImage = findViewById(R.id.tom_center);
        tomRightImage = findViewById(R.id.tom_right);
        bellRightImage = findViewById(R.id.bell_right);
        rideRightImage = findViewById(R.id.ride_right);
        blockImage = findViewById(R.id.block);
        bassLeftImage = findViewById(R.id.bass_left);
        snareImage = findViewById(R.id.snare);
        bassRightImage = findViewById(R.id.bass_reght);
        tambourineImage = findViewById(R.id.tambourine);
        // Must come before the click listeners and onResume, since it sets the static play/pause
        // icon they use.
        songPlayer = SongPlayer.create(this, findViewById(R.id.song_player));
        //Load drumset sound
        crashLeftSound = soundPool.load(this, R.raw.crash1, 1);
        hihatOpenSound = soundPool.load(this, R.raw.hihat_open, 1);
        crashRightSound = soundPool.load(this, R.raw.crash1, 1);
        rideLeftSound = soundPool.load(this, R.raw.ride, 1);
        bellLeftSound = soundPool.load(this, R.raw.bell, 1);
        tomLeftSound = soundPool.load(this, R.raw.tom1, 1);
        tomCenterSound = soundPool.load(this, R.raw.tom2, 1);
        tomRightSound = soundPool.load(this, R.raw.tom3, 1);
        bellRightSound = soundPool.load(this, R.raw.bell, 1);
        rideRightSound = soundPool.load(this, R.raw.ride, 1);
        blockSound = soundPool.load(this, R.raw.block, 1);
        bassLeftSound = soundPool.load(this, R.raw.bass, 1);
        snareSound = soundPool.load(this, R.raw.snare, 1);
        bassRightSound = soundPool.load(this, R.raw.bass, 1);
        tambourineSound = soundPool.load(this, R.raw.tambourine, 1);

        mainHandler = new Handler(Looper.getMainLooper());
        //Lock drumset app
        lockButton = findViewById(R.id.img_lock);
        // Toggles screen pinning. When not pinned it calls startLockTask and shows the lock icon;
        // when pinned it calls stopLockTask and shows the unlock icon, so the icon and label
        // always describe the state just entered.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                boolean isLock = activityManager.isInLockTaskMode();

                if (!isLock) {
                    startLockTask();
                    lockButton.setImageResource(R.drawable.lock);
                    lockText.setText("Lock");
                } else {
                    stopLockTask();
                    lockButton.setImageResource(R.drawable.unlock);
                    lockText.setText("Unlock");
                }

            }
        });
        //All recordings
        recordingsButton = findViewById(R.id.img_recod);
        recordingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // These shared values are set before the recordings screen is launched with a
                    // scene transition.
                    config.AppConfig.selectedInstrument = 3;
                    SharedState.recordingTab = 1;

                    Intent intent = new Intent(getApplicationContext(), My_Recording_Fragment_Activity.class);
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(DrumSetActivity.this);
                    startActivity(intent, options.toBundle());

                } catch (OutOfMemoryError | RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Select songs from list of local songs
        selectFilesButton = findViewById(R.id.btn_select_files);
        selectFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing song is stopped and marked unprepared, because the selection result
                // will reload the player; a paused song is left untouched.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    songPlayer.prepared = false;
                    playPauseImage.setImageResource(R.drawable.songplay);
                }
                try {
                    Intent intent = new Intent(getApplicationContext(), Song_Selection_Activity.class);
                    // Request code 0 ties the result back to the check in onActivityResult.
                    startActivityForResult(intent, 0);
                } catch (IllegalAccessError | OutOfMemoryError | RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //Start or stop recording any audio or sound
        recordButton.setOnClickListener(new DrumSetActivity.RecordButtonClickListener(this));
        //drumset sound
        crashLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are left and right volume 1, priority 0, no loop and normal rate 1;
                // every pad below plays its own sample with the same settings.
                soundPool.play(crashLeftSound, 1, 1, 0, 0, 1);

            }
        });
        hihatOpenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(hihatOpenSound, 1, 1, 0, 0, 1);
            }
        });
        crashRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                soundPool.play(crashRightSound, 1, 1, 0, 0, 1);
            }
        });
        rideLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                soundPool.play(rideLeftSound, 1, 1, 0, 0, 1);

            }
        });
        bellLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                soundPool.play(bellLeftSound, 1, 1, 0, 0, 1);
            }
        });
        tomLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(tomLeftSound, 1, 1, 0, 0, 1);
            }
        });
        tomCenterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(tomCenterSound, 1, 1, 0, 0, 1);
            }
        });
        tomRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(tomRightSound, 1, 1, 0, 0, 1);
            }
        });
        bellRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(bellRightSound, 1, 1, 0, 0, 1);

            }
        });
        rideRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(rideRightSound, 1, 1, 0, 0, 1);
            }
        });
        blockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(blockSound, 1, 1, 0, 0, 1);

            }
        });
        bassLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(bassLeftSound, 1, 1, 0, 0, 1);

            }
        });
        snareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(snareSound, 1, 1, 0, 0, 1);

            }
        });
        bassRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(bassRightSound, 1, 1, 0, 0, 1);

            }
        });
        tambourineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.play(tambourineSound, 1, 1, 0, 0, 1);

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //Prevent user to go back if screen is locked
        // While the app is pinned, every key press is consumed here with a hint toast instead of
        // reaching the base handling, so the back key cannot leave the screen.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isLock = activityManager.isInLockTaskMode();
        if (!isLock)
            return super.onKeyDown(keyCode, event);
        else
            Toast.makeText(this, "Please Press Long To Unlock Screen", Toast.LENGTH_SHORT).show();
        return false;
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Calls the base onKeyDown directly, skipping the pinned-mode check in this class's
        // override.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the samples are released here; the static MediaPlayer stays alive for the next
        // instance of the screen.
        soundPool.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on leave keeps the shared player silent while another screen is shown; onResume
        // starts it again only if it was playing.
        songWasPlaying = mediaPlayer.isPlaying();
        mediaPlayer.pause();
        playPauseImage.setImageResource(R.drawable.songplay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon follows isPlaying(), so it shows play when nothing is loaded or playing.
        if (songWasPlaying) mediaPlayer.start();
        if (mediaPlayer.isPlaying())
            playPauseImage.setImageResource(R.drawable.songpause);
        else
            playPauseImage.setImageResource(R.drawable.songplay);
    }

    //Stop recording
    public void stopRecording() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            // Asks the media scanner to index the file at recordingPath so it appears in media
            // listings; a media store recording (Android Q and later) has no path and needs none.
            if (recordingPath != null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(recordingPath);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
            }
            Toast.makeText(getApplicationContext(), "Save Successfully", Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Formatting of the elapsed recording time
    @SuppressLint("DefaultLocale")
    public String formatElapsedTime() {

        if (seconds == 60) {
            minutes++;
            seconds = 0;
        }
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * A CountDownTimer with a Long.MAX_VALUE duration and a one-second interval acts as an endless
     * ticker. Its first tick fires as soon as start is called, and the ticks run on the main
     * thread that created it, so updating the view there is allowed.
     */
    public void startTimer() {
        try {
            elapsedTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    seconds++;
                    timerText.setText(formatElapsedTime());
                }

                @Override
                public void onFinish() {
                    // Never called
                }
            }.start();
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new row into the audio collection for primary external storage (the SDK check
     * picks the matching uri), named Drum_ plus the current millisecond time, under
     * Home_Play_Activity.recordingRelativePath.
     */
    public void startRecordingToMediaStore() {
        try {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Uri audioCollection;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                audioCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                audioCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            ContentValues contentValues = new ContentValues();
            displayName = "Drum_" + System.currentTimeMillis() + ".mp3";
            contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, Home_Play_Activity.recordingRelativePath);

            // The row is then opened for writing. If insert returns null, the open call throws and
            // the outer catch prints it, so no recorder is created.
            Uri audioContentUri = contentResolver.insert(audioCollection, contentValues);
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(audioContentUri, "w");

            FileDescriptor fd = null;
            // With no descriptor nothing starts and no toast is shown. Otherwise the microphone is
            // recorded with AMR-NB encoding in a 3GPP container, through setup, prepare and start,
            // in the order MediaRecorder requires.
            if (pfd != null) {
                fd = pfd.getFileDescriptor();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(fd);
                mediaRecorder.prepare();
                mediaRecorder.start();
                Toast.makeText(getApplicationContext(), "Recording Started", Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records to a file in the public Music directory under a Drum folder, which is created if
     * missing. The file is named Drum_ plus the current millisecond time, and its path is kept in
     * recordingPath for the scan in stopRecording.
     */
    final void startRecording() {
        try {
            mediaRecorder = new MediaRecorder();
            // The start toast appears before any setup, so it shows even if a later step throws.
            Toast.makeText(getApplicationContext(), getString(R.string.Start_recording), Toast.LENGTH_SHORT).show();

            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Drum");
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(f, "Drum_" + System.currentTimeMillis() + ".mp3");
            recordingPath = file.getPath();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordingPath);

            try {
                mediaRecorder.prepare();
            } catch (IOException ev) {
            }

            mediaRecorder.start();
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested listener that reaches the screen only through the reference it is given. Each
     * tap flips between starting and stopping based on isRecording.
     */
    static class RecordButtonClickListener implements View.OnClickListener {
        private final DrumSetActivity activity;

        RecordButtonClickListener(DrumSetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.outputFile = null;
            if (!activity.isRecording) {
                // Start the timer
                activity.startTimer();
                activity.recordButton.setImageResource(R.drawable.stop_recording);
                activity.recordingText.setText("Stop Recording");
                activity.recordingText.startAnimation(activity.loadingAnimation);
                activity.isRecording = true;
                // Start recording with drumset music

                if (playPauseImage != null && (playPauseImage.getDrawable().getConstantState() == ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.songpause).getConstantState())) {
                    if (activity.songPlayer != null && activity.songPlayer.prepared) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            activity.startRecordingToMediaStore();
                        } else {
                            activity.startRecording();
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    activity.startRecordingToMediaStore();
                                } else {
                                    activity.startRecording();
                                }
                            }
                        });
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activity.startRecordingToMediaStore();
                    } else {
                        activity.startRecording();
                    }
                }
            } else {
                // Stops the recorder first, then cancels the ticker so no further tick can
                // overwrite the reset display below.
                activity.stopRecording();
                // Stop the timer
                activity.elapsedTimer.cancel();
                activity.recordingText.clearAnimation();
                activity.recordingText.setText("Recording");
                // seconds starts at -1, so the next recording's first tick shows 00:00:00.
                activity.seconds = -1;
                activity.minutes = 0;
                activity.hours = 0;
                activity.timerText.setText("00:00:00");

                activity.recordButton.setImageResource(R.drawable.recording);
                activity.isRecording = false;
            }
        }
    }

    /**
     * Wraps the static MediaPlayer. It tracks whether a song is ready in prepared and keeps the
     * static play/pause icon in step with playback.
     */
    static class SongPlayer {
        /**
         * Chooses the action from the player's own isPlaying state, not from the icon.
         */
        private final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying())
                    SongPlayer.this.pause();
                else
                    SongPlayer.this.play();
            }
        };
        public View playControls;
        /**
         * True only after preparedListener fires. It is cleared by reset, on error, on completion
         * and when the select button stops a playing song, and play refuses to start while it is
         * false.
         */
        public boolean prepared = false;
        public Activity activity;
        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener next, which
                // resets the icon and the flag again.
                playPauseImage.setImageResource(R.drawable.songplay);
                prepared = false;
                return false;
            }
        };
        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Once a song ends, play only shows the not-ready toast until a new song is
                // loaded.
                playPauseImage.setImageResource(R.drawable.songplay);
                prepared = false;
            }
        };
        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
            }
        };

        private SongPlayer(Activity activity) {
            // Setting these listeners replaces any that an earlier SongPlayer installed on the
            // shared player, so only the newest instance's prepared flag is updated.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            this.activity = activity;
        }

        /**
         * The constructor and then bindViews run in that order, so the static icon is set and
         * clickable before create returns.
         */
        public static SongPlayer create(Activity activity, View rootView) {
            SongPlayer player = new SongPlayer(activity);
            player.bindViews(rootView);
            return player;
        }

        private void bindViews(View rootView) {
            playPauseImage = rootView.findViewById(R.id.plays);
            playPauseImage.setOnClickListener(playPauseClickListener);
            playControls = rootView.findViewById(R.id.play_controls);
        }

        public void pause() {
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.drawable.songplay);
        }

        /**
         * The player is reset to idle before a new source is set, which setDataSource requires.
         * The string uri is then prepared synchronously, and a failure is printed and leaves
         * prepared false.
         */
        public void load(String songUri) {
            reset();
            try {
                mediaPlayer.setDataSource(songUri);
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * prepared is cleared before touching the player. A playing song is stopped first, and
         * reset then returns the player to idle whatever state it was in.
         */
        public void reset() {
            prepared = false;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }

        /**
         * Starts the song and switches the icon to pause only when a song is prepared; otherwise
         * it shows a toast and leaves the icon as it is.
         */
        public void play() {
            if (prepared) {

                mediaPlayer.start();
                playPauseImage.setImageResource(R.drawable.songpause);
            } else
                Toast.makeText(activity, activity.getString(R.string.Song_not_ready_or_selected), Toast.LENGTH_SHORT).show();
        }
    }
}
