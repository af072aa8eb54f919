/*
 * Runs a tabla screen where touches on drum images, pads and sound buttons play short samples from
 * a SoundPool, while a shared MediaPlayer plays a picked song and a MediaRecorder captures the
 * microphone. Each touch handler stores a pad index in lastPadIndex and passes it to playSound,
 * which uses it as the sample ID given by the load order in onCreate. The nested SongPlayer owns
 * the play button and the static mediaPlayer's listeners, and its isPrepared flag blocks play
 * until a song picked on the song selection screen has been prepared. The record button toggles
 * readyToRecord and switches between starting a recorder (startRecording before Android Q,
 * startRecordingToMediaStore from Q) and stopRecording, with a one-second timer driving the
 * elapsed-time label. Back stops the song, any recording and the sounds before returning home,
 * while pause and resume only suspend and restore the song.
 */
package com.evtavia.classicalrealtabla;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evtavia.classicalrealtabla.Song_Selection.Song_Selection_Activity;

import appstate.SharedState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("WrongConstant")
public class Main_Activity extends AppCompatActivity
{
    ImageView padAButton, padBButton;
    ImageView padCButton, padDButton, padEButton, padFButton;
    ImageView selectFilesButton;
    private ImageView recordButton;
    /**
     * Static so the static SongPlayer listeners can reach it; bindViews assigns it, so it points
     * at the button of the most recently created screen.
     */
    private static ImageView playButton;
    private ImageView recordingsButton;
    /**
     * seconds starts at -1 because the timer's first tick comes right at start and brings it to 0,
     * so the label begins at 00:00:00; minutes and hours are carried by formatTime.
     */
    int seconds=-1,minutes,hours;
    ImageView  smallTablaImage;
    ImageView  sound1Button,sound2Button,sound3Button,sound4Button;
    ImageView  bigTablaImage;
    TextView recordingStatusText,recTimeText;
    Animation bigTablaAnimation,smallTablaAnimation;
    Animation  imageAAnimation,imageBAnimation,imageCAnimation,imageDAnimation, imageEAnimation, imageFAnimation;
    ImageView lockButton;
    /**
     * Last pad index touched, from 1 to 16; each touch handler sets it just before calling
     * playSound.
     */
    int lastPadIndex = 1;
    public int lastSoundIndex;
    private static String recordingPath;
    private SongPlayer songPlayer;
    public SoundPool soundPool;
    /**
     * Becomes true when the first load of any sample completes, whatever its status, and never
     * goes back to false; playSound does nothing until then.
     */
    private boolean soundLoaded = false;
    public boolean soundPlayed = false;
    CountDownTimer recordTimer;
    private boolean recordingFlag = false;
    /**
     * True while idle; the record button sets it false when recording starts and true when it
     * stops, and onBackPressed reads it to know whether a recording must be stopped.
     */
    private volatile boolean readyToRecord = true;
    // Static like mediaPlayer: the screen that resumes may be a new instance, as after the recordings screen.
    private static boolean songWasPlaying;
    MediaRecorder mediaRecorder;
    Intent recordingsIntent;
    /**
     * One player shared by every instance of this screen; SongPlayer registers its listeners on
     * it, and song selection, back, pause and resume all act on it.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Sample IDs returned by load; playSound does not read these fields and instead depends on pad
     * indexes 1 to 16 matching them.
     */
    public int leftSound3Id, leftSound2Id, leftSound1Id,rightSound3Id, rightSound2Id, rightSound1Id,
            gongSoundId,harpSoundId,cymbalsSoundId,bongosSoundId,tambourineSoundId,sarodSoundId,sound1Id,sound2Id,sound3Id,sound4Id;
    public static Handler mainHandler;
    File recordingFile;
    String recordingFileName;
    /**
     * Records the microphone into a timestamped file in a Tabla folder under the public Music
     * directory and keeps its path in recordingPath for the scan in stopRecording. If prepare
     * fails, its IOException is swallowed and start then throws, which the outer catch takes, so
     * the screen keeps running with no recorder started.
     */
    private void startRecording()
    { try {

        mediaRecorder = new MediaRecorder();
        Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_SHORT).show();

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Tabla");
        if (!file.exists()) {
            file.mkdirs();
        }

        File tablaFile = new File(file, "Tabla_" + System.currentTimeMillis() + ".mp3");

        recordingPath = tablaFile.getPath();
        // Source, output format and encoder have to be set in this order, before the output file
        // and prepare, or MediaRecorder throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(recordingPath);


        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
        }

        mediaRecorder.start();

    } catch (OutOfMemoryError | Exception e) { e.printStackTrace();}
    }

    /**
     * Counts up rather than down: with Long.MAX_VALUE as the length, onFinish is never reached in
     * practice, and each one-second tick adds to seconds and repaints recTimeText through
     * formatTime. A new timer is made on every call, so the old one has to be cancelled first,
     * which the record button's stop branch does.
     */
    public void startTimer()
    {
        recordTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished)
            {
                   seconds++;
                recTimeText.setText(formatTime());
            }

            public void onFinish() {

            }
        };
        recordTimer.start();
    }



    /**
     * Creates an audio entry in MediaStore named recordingFileName under the relative folder
     * Home_Play_Activity.tablaPath, then records into a writable descriptor for it.
     * recordingFileName has to be set before this runs. A failure in insert, in opening the
     * descriptor or in prepare lands in the catch, and no recorder is left running.
     */
    public void startRecordingToMediaStore() {
        try {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            Uri collection;
            // From Android Q the primary external volume is named explicitly; earlier versions use
            // the fixed external content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            ContentValues songDetails = new ContentValues();
            songDetails.put(MediaStore.Audio.Media.DISPLAY_NAME, recordingFileName);
            songDetails.put(MediaStore.Audio.Media.RELATIVE_PATH, Home_Play_Activity.tablaPath);

            Uri fileUri = resolver.insert(collection, songDetails);
            ParcelFileDescriptor filePfd = getContentResolver().openFileDescriptor(fileUri, "w");

            if (filePfd != null) {
                // The record button calls this only on Android Q and later, and startRecording
                // only before, so this is the one recorder that stopRecording stops.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(filePfd.getFileDescriptor());

                mediaRecorder.prepare();
                mediaRecorder.start();
                Toast.makeText(getApplicationContext(), "Recording Started", Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }
  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the song picker launch. The picked song is loaded but does not
        // start until play is pressed.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // playSong resets the shared player and prepares the new source synchronously;
            // isPrepared becomes true only through the prepared listener.
            this.songPlayer.playSong(data.getStringExtra("song_uri"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the song, finishes any recording in progress, releases the sound pool and returns to
     * Home_Play_Activity. recordTimer is created only once a recording has started, which is why
     * its cancel sits inside the readyToRecord check.
     */
    public void onBackPressed() {
  mediaPlayer.stop();
  if (!readyToRecord) {
      recordTimer.cancel();
      stopRecording();
  }
  // The pool cannot play after release; finish below leads to onDestroy, which calls release on it
  // again.
  soundPool.release();
  try
  {
      startActivity(new Intent(getApplicationContext(), Home_Play_Activity.class));
      finish();
  }
  catch (OutOfMemoryError | Exception e )
{
    e.printStackTrace();
}
    }

    /**
     * Builds the full-screen layout, creates the sound pool and song player, loads every sample
     * and wires all touch and click handlers. The loads must keep their order, because pad indexes
     * are used as sample IDs.
     */
    protected void onCreate(Bundle bundle)
    {
    super.onCreate(bundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main);
    getSupportActionBar().hide();
    // This allows two simultaneous streams on the music stream, the same stream set for the
    // volume keys below.
    this.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    lockButton = findViewById(R.id.img_lock);
    // Toggles lock task mode and swaps the icon to match; while locked, onKeyDown refuses key
    // presses.
    lockButton.setOnClickListener(new View.OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View view) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (!activityManager.isInLockTaskMode()) {
                startLockTask();
                lockButton.setImageResource(R.drawable.lock);

            } else {
                stopLockTask();
                lockButton.setImageResource(R.drawable.unlock);

            }
        }
    });

    padAButton = findViewById(R.id.imageViewa);
    padBButton = findViewById(R.id.imageViewb);
    padCButton = findViewById(R.id.imageViewc);
    padDButton = findViewById(R.id.imageViewd);
    padEButton = findViewById(R.id.imageViewe);
    padFButton = findViewById(R.id.imageViewf);
    bigTablaImage = findViewById(R.id.imageTabla_big);
    sound1Button = findViewById(R.id.sound1);
    sound2Button = findViewById(R.id.sound2);
    sound3Button = findViewById(R.id.sound3);
    sound4Button = findViewById(R.id.sound4);
    smallTablaImage = findViewById(R.id.imageTablasmall);
    // Each drum and pad gets its own animation instance; the four sound buttons below reuse the
    // pad E and F animations.
    bigTablaAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    smallTablaAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    imageAAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    imageBAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    imageCAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    imageDAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    imageEAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    imageFAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    recordingStatusText = findViewById(R.id.recording);
    // Hits play at 1f within the music stream, so the stream volume alone sets their level, as it
    // changes.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    lastSoundIndex = 0;
    // create binds the play button and registers the shared player's listeners, so this has to run
    // before a song can be picked.
    songPlayer = SongPlayer.create(this, findViewById(R.id.song_player));
    this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            soundLoaded = true;
        }
    });
    recTimeText = findViewById(R.id.rectime);
    // Following the load order, indexes 1 to 3 play the tablasoundr files, 4 to 6 the tablasoundl
    // files, 7 to 12 the gong, harp, cymbals, bongos, tambourine and sarod samples, and 13 to 16
    // sound_1 to sound_4.
    rightSound3Id = soundPool.load(this, R.raw.tablasoundr3, 1);
    rightSound2Id = soundPool.load(this, R.raw.tablasoundr2, 1);
    rightSound1Id = soundPool.load(this, R.raw.tablasoundr1, 1);
    leftSound3Id = soundPool.load(this, R.raw.tablasoundl3, 1);
    leftSound2Id = soundPool.load(this, R.raw.tablasoundl2, 1);
    leftSound1Id = soundPool.load(this, R.raw.tablasoundl1, 1);
    gongSoundId = soundPool.load(this, R.raw.chinesegong2, 1);
    harpSoundId = soundPool.load(this, R.raw.harp1,8);
    cymbalsSoundId = soundPool.load(this, R.raw.symphonycymbals, 9);
    bongosSoundId = soundPool.load(this, R.raw.bongos3, 10);
    tambourineSoundId = soundPool.load(this, R.raw.tambourine, 11);
    sarodSoundId = soundPool.load(this, R.raw.sarod, 12);
    sound1Id = soundPool.load(this, R.raw.sound_1, 13);
    sound2Id = soundPool.load(this, R.raw.sound_2, 14);
    sound3Id = soundPool.load(this, R.raw.sound_3, 15);
    sound4Id = soundPool.load(this, R.raw.sound_4, 16);
    mainHandler = new Handler(Looper.getMainLooper());
    padAButton.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN plays, so a pad sounds once per touch, not on move or release.
            // Returning false leaves the event unconsumed, so this listener gets no further events
            // from that gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Pads A to F use indexes 7 to 12, the gong through sarod samples in load order.
                lastPadIndex = 7;
                playSound(lastPadIndex);
                padAButton.startAnimation(imageAAnimation);
            }
            return false;
        }
    });

    padBButton.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 8;
                playSound(lastPadIndex);
                padBButton.startAnimation(imageBAnimation);

            }
            return false;
        }
    });
    padCButton.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 9;
                playSound(lastPadIndex);
                padCButton.startAnimation(imageCAnimation);

            }
            return false;
        }
    });

    padDButton.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 10;
                playSound(lastPadIndex);
                padDButton.startAnimation(imageDAnimation);
            }
            return false;
        }
    });
    padEButton.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 11;
                playSound(lastPadIndex);
                padEButton.startAnimation(imageEAnimation);

            }
            return false;
        }
    });
    padFButton.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 12;
                playSound(lastPadIndex);
                padFButton.startAnimation(imageFAnimation);
            }
            return false;
        }
    });
    // Three nested rectangles in view pixels are tested from the innermost outward, and the first
    // match wins. A touch at (400, 400) is inside the inner box and plays 4; (300, 650) misses the
    // inner box on Y (650 > 575) but fits the middle box and plays 5; (100, 100) fits only the
    // outer box and plays 6. A touch outside all three still animates but plays nothing.
    bigTablaImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float X = event.getX();
                        float Y = event.getY();
                        bigTablaImage.startAnimation(bigTablaAnimation);
                        if (X > 346.0f && X < 593.0f && Y > 306.0f && Y < 575.0f) {
                            lastPadIndex = 4;
                            playSound(lastPadIndex);
                        } else if (X > 260.0f && X < 631.0f && Y > 250.0f && Y < 691.0f) {
                            lastPadIndex = 5;
                            playSound(lastPadIndex);
                        } else if (X > 72.0f && X < 803.0f && Y > 53.0f && Y < 777.0f) {
                            lastPadIndex = 6;
                            playSound(lastPadIndex);
                        }
                    }
                    return false;
                }
            }
    );
    // Same scheme as the big tabla with indexes 1 to 3: (400, 400) lies in the inner box and plays
    // 1, (400, 580) misses it on Y (580 > 526) but fits the middle box and plays 2, and (60, 60)
    // fits only the outer box and plays 3.
    smallTablaImage.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        float X = event.getX();
                        float Y = event.getY();
                        smallTablaImage.startAnimation(smallTablaAnimation);
                        if (X > 262.0f && X < 534.0f && Y > 303.0f && Y < 526.0f) {
                            lastPadIndex = 1;
                            playSound(lastPadIndex);
                        } else if (X > 226.0f && X < 574.0f && Y > 214.0f && Y < 607.0f) {
                            lastPadIndex = 2;
                            playSound(lastPadIndex);
                        } else if (X > 48.0f && X < 699.0f && Y > 21.0f && Y < 698.0f) {
                            lastPadIndex = 3;
                            playSound(lastPadIndex);
                        }
                    }
                    return false;
                }
            }
    );

       // The four sound buttons play indexes 13 to 16, the sound_1 to sound_4 samples.
       sound1Button.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 13;
                playSound(lastPadIndex);
                sound1Button.startAnimation(imageFAnimation);
            }
            return false;
        }
    });

    sound2Button.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 14;
                playSound(lastPadIndex);
                sound2Button.startAnimation(imageEAnimation);

            }
            return false;
        }
    });

    sound3Button.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 15;
                playSound(lastPadIndex);
                sound3Button.startAnimation(imageEAnimation);
            }
            return false;
        }
    });

    sound4Button.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastPadIndex = 16;
                playSound(lastPadIndex);
                sound4Button.startAnimation(imageFAnimation);
            }
            return false;
        }
    });
    selectFilesButton = findViewById(R.id.btn_select_files);
    // A playing song is stopped before another is picked; after stop the player needs a new
    // prepare before start, so isPrepared is cleared and the play icon restored. A paused song is
    // left alone until playSong resets the player.
    selectFilesButton.setOnClickListener(new View.OnClickListener()
    {
        public void onClick(View view)
        {
           if (mediaPlayer.isPlaying())
           {
               mediaPlayer.stop();
               songPlayer.isPrepared = false;
               playButton.setImageResource(R.drawable.songplay);
           }
           try
           {
               // Request code 0 is the value onActivityResult checks before loading the picked
               // song.
               startActivityForResult(new Intent(getApplicationContext(), Song_Selection_Activity.class), 0);

            }
            catch (IllegalAccessError | OutOfMemoryError | Exception e)
             {
                 e.printStackTrace();
            }
         }
    });


    recordButton = findViewById(R.id.record);
    // Toggles on readyToRecord. Starting chooses the recorder by Android version, builds a file
    // name from the current time in MMddyyyyHHmmss form and starts the timer; stopping cancels the
    // timer, resets the label and counters, stops the recorder and asks the media scanner to index
    // the file.
    recordButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            // On every press, a Piano folder under public Music is created if missing and a scan
            // broadcast is sent for it.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Piano");
            if (!file.exists())
                file.mkdirs();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(file.toString())));
         Main_Activity.this.sendBroadcast(intent);
 try
    {
            if (readyToRecord) {

                readyToRecord = false;
                // Before Android Q the recorder starts here, ahead of the file name, since
                // startRecording builds its own path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) startRecording();

                try
                {
                    recordButton.setImageResource(R.drawable.nrecactive);
                    recordingStatusText.setText("Record");
                    File f = new File(Home_Play_Activity.tablaPath);

                    if (!f.exists()) {
                        f.mkdir();
                    }
                    String timestamp = new SimpleDateFormat("MMddyyyyHHmmss").format(new Date());
                    recordingFileName = "Tabla_" + timestamp + ".mp3";
                    recordingFile = new File(f, recordingFileName);
                    // Has to follow the assignment of recordingFileName above, since the
                    // MediaStore entry takes its display name from it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startRecordingToMediaStore();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Runs even if the block above failed, so the timer counts whenever readyToRecord
                // has gone false.
                startTimer();
            } else {
                recordTimer.cancel();
                readyToRecord = true;
                recordButton.setImageResource(R.drawable.nrec);
                recordingStatusText.setText("Recording");
                // seconds returns to -1 so the first tick of the next recording shows 00:00:00
                // again.
                seconds = -1;
                minutes = 0;
                hours = 0;
                recTimeText.setText("00:00:00");
                stopRecording();

                // stopRecording sets mediaRecorder to null when it succeeds, so this block runs
                // only when stopRecording threw before clearing the field.
                if (mediaRecorder != null) {
                    try {
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                // recordingFile is assigned on each start, so once any recording has begun, this
                // scan and toast run on every stop.
                if (recordingFile != null) {
                    MediaScannerConnection.scanFile(Main_Activity.this, new String[]{

                            recordingFile.toString()
                    }, null, null);
                    Toast.makeText(getApplicationContext(), "Recording Save Successfully", Toast.LENGTH_SHORT).show();
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent1.setData(Uri.fromFile(new File(recordingFile.toString())));
                    Main_Activity.this.sendBroadcast(intent1);
                }

            }
        }catch ( OutOfMemoryError | Exception e)
        {
         e.printStackTrace();
        }
    }
    });


    recordingsButton = findViewById(R.id.nfiles);
    recordingsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    config.AppConfig.selectedInstrument = 1;
                    // State 2 moves to 1 after the recordings screen opens, and any other state
                    // ends as 0. config.AppConfig.selectedInstrument 1 marks this screen (the
                    // tabla) as the origin.
                    if (SharedState.navigationState == 2)
                    {
                        recordingsIntent = new Intent(getApplicationContext(), My_Recording_Fragment_Activity.class);
                        // This startActivity is outside the inner try, so if it throws,
                        // navigationState is left unchanged and the outer catch takes the
                        // exception.
                        startActivity(recordingsIntent, ActivityOptions.makeSceneTransitionAnimation(Main_Activity.this).toBundle());
                        SharedState.navigationState=1;
                    } else {
                        try {

                            recordingsIntent = new Intent(getApplicationContext(), My_Recording_Fragment_Activity.class);
                            startActivity(recordingsIntent, ActivityOptions.makeSceneTransitionAnimation(Main_Activity.this).toBundle());

                        } catch (OutOfMemoryError | Exception e)

                        {
                            e.printStackTrace();
                        }

                        SharedState.navigationState=0;
                    }
                }
                catch (Exception e)
                {
                 e.printStackTrace();
                }
            }
        });
   }

    /**
     * In lock task mode every key press is refused with a hint and reported as unhandled;
     * otherwise the default key handling applies.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager.isInLockTaskMode()) {
            Toast.makeText(this, "Please Press Long To Unlock Screen", Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    /**
     * A long press goes straight to the default key-down handling and skips the lock-task check in
     * onKeyDown.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    protected void onPause() {
        super.onPause();
        // Records whether the song was playing before pausing it, so onResume restarts only a song
        // that was actually running.
        songWasPlaying = mediaPlayer.isPlaying();
        mediaPlayer.pause();
        playButton.setImageResource(R.drawable.songplay);
    }

    protected void onResume() {
        super.onResume();
        // A song that played when the screen paused plays on, and the icon follows its state.
        if (songWasPlaying) mediaPlayer.start();
        if (mediaPlayer.isPlaying())
            playButton.setImageResource(R.drawable.songpause);
        else
            playButton.setImageResource(R.drawable.songplay);
    }

    /**
     * Stops and releases the current recorder, clears the field, then sends a scan broadcast for
     * recordingPath if it is set. With no recorder, or one that never started, the first call
     * throws and the catch skips the rest, including the toast.
     */
    public void stopRecording()
    { try {
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;

        // recordingPath is static and set only by startRecording (before Android Q); a media
        // store recording has no path and needs no scan.
        if (recordingPath != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(recordingPath)));
            this.sendBroadcast(intent);
        }
        Toast.makeText(getApplicationContext(), "Save Successfully", Toast.LENGTH_SHORT).show();
    } catch (OutOfMemoryError | Exception e) {e.printStackTrace();}
    }

    // The pad index is passed as the SoundPool sample ID; sample IDs follow the load order in onCreate.
    public void playSound(int soundId)
    {
        // Touches before any sample finishes loading are silent. Each hit plays at full volume on
        // both channels, priority 1, no loop and normal rate; with the pool limited to two
        // streams, a third overlapping hit takes the place of one already playing.
        if (soundLoaded)
        {
            Log.i("sound", "sound loaded");
            float volume = 1f;
            soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            soundPlayed = true;

        }

    }

    /**
     * Carries overflow before formatting. When a tick brings seconds to 60, it becomes 0 and
     * minutes rise by one, and 60 minutes carry into hours in the same way: from 00:59:59 the next
     * tick makes seconds 60, then minutes 60, and returns 01:00:00. Hours have no cap, and %02d
     * pads to two digits only.
     */
    public String formatTime() {

        if (seconds == 60 ) {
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
     * Wraps the static mediaPlayer and the static play button. isPrepared gates play: only the
     * prepared listener sets it, while completion, error, resetPlayer and the select button clear
     * it.
     */
    static class SongPlayer {
        public Activity activity;
        public View playControlsView;
        public boolean isPrepared = false;

        /**
         * After a song ends, isPrepared is false, so play shows the not-ready toast until a song
         * is picked again.
         */
        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                Main_Activity.playButton.setImageResource(R.drawable.songplay);
                isPrepared = false;

            }
        };

        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
            }
        };

        /**
         * Returning false marks the error as unhandled, which makes MediaPlayer call the
         * completion listener as well.
         */
        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Main_Activity.playButton.setImageResource(R.drawable.songplay);
                isPrepared = false;

                return false;
            }
        };

        /**
         * Chooses by the player's live state, not isPrepared, so a paused but still prepared song
         * resumes through play.
         */
        private View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                 if (mediaPlayer.isPlaying()) {
                    pause();

                }
                else {
                     play();

                }

            }
        };

        /**
         * The constructor registers listeners on the shared player, then bindViews points the
         * static playButton at this layout's button.
         */
        public static SongPlayer create(Activity activity, View playerView)
        {
            SongPlayer songPlayer = new SongPlayer(activity);
            songPlayer.bindViews(playerView);

            return songPlayer;
        }

        private void bindViews(View playerView)
        {
             playButton = playerView.findViewById(R.id.plays);
            playButton.setOnClickListener(playClickListener);
            playControlsView = playerView.findViewById(R.id.play_controls);

        }

        /**
         * The listeners go onto the static player each time a screen is created, replacing those
         * of any earlier SongPlayer.
         */
        private SongPlayer(Activity activity) {
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            this.activity = activity;
        }

        public void pause() {
            mediaPlayer.pause();

            Main_Activity.playButton.setImageResource(R.drawable.songplay);

        }

        /**
         * Resets the player, sets the new source and prepares it synchronously on the calling
         * thread. Failures are only logged, and isPrepared stays false, so play refuses to start.
         */
        public void playSong(String songPath) {
            resetPlayer();
            try {
                mediaPlayer.setDataSource(songPath);
                mediaPlayer.prepare();
            } catch (Exception e)
            {
               e.printStackTrace();
            }
        }

        /**
         * reset returns the player to its idle state, which setDataSource needs; stop runs first
         * only when a song is playing.
         */
        public void resetPlayer() {
            this.isPrepared = false;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

        }

        public void play()
        {
            // start is valid only on a prepared player, which is why the flag is checked instead
            // of calling start directly.
            if (this.isPrepared)
            {
                mediaPlayer.start();
                Main_Activity.playButton.setImageResource(R.drawable.songpause);

            } else
                Toast.makeText(this.activity, "Song not ready or selected!", Toast.LENGTH_SHORT).show();
        }
    }

}
