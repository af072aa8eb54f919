/*
 * Runs a full-screen instrument pad: touching an instrument image plays a preloaded SoundPool
 * sample and starts a zoom animation, and the two tabla drums pick one of three samples from where
 * the touch lands. The record button toggles a RecordingTask that writes microphone audio to a raw
 * temp file and converts it to WAV. Meanwhile a second thread counts seconds and posts an mm:ss
 * label to the main thread through the static uiHandler. The volatile recording flag is the shared
 * switch that ends both loops. Some touches and the record button show an interstitial ad when one
 * is loaded, and a lock button toggles lock task mode, during which key presses only show a hint.
 */
package com.evtavia.classicalrealtabla;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evtavia.classicalrealtabla.Main_Activity.SongPlayer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("WrongConstant")
public class MainActivity extends AppCompatActivity {
    /**
     * Set to a main-looper Handler in onCreate, so work posted from the recording and timer
     * threads runs on the UI thread. It is static and shared by postToUi, so it must be set before
     * any post.
     */
    public static Handler uiHandler;
    /**
     * Becomes true on the first load-complete callback from the pool, whatever its status and
     * whichever sample finished. Until then playSound does nothing.
     */
    private boolean soundLoaded = false;
    /**
     * Built in onCreate with twelve samples and released both in onBackPressed and in onDestroy.
     */
    public SoundPool soundPool;
    /**
     * Counts calls that reached soundPool.play. Only playSound raises it, and onCreate resets it
     * to 0.
     */
    public int playCount;
    /**
     * The task started by the last record press, or null. A new press cancels it before replacing
     * it.
     */
    private RecordingTask recordingTask = null;
    /**
     * Elapsed seconds of the current recording. The timer thread raises it once per second, and
     * the UI thread resets it. It is volatile so each thread reads the latest value.
     */
    public volatile int recordSeconds = 0;
    /**
     * Storage for the current take. It is replaced on each record start, and the previous take's
     * output file is deleted first.
     */
    private RecordingStorage recorder = null;
    /**
     * True while a take is running. The record button writes it on the UI thread, and the read
     * loop and timer loop poll it from their own threads, so volatile makes a stop press visible
     * to both.
     */
    private volatile boolean recording = false;
    /**
     * Released before each recording starts. Nothing in this class assigns it.
     */
    private MediaPlayer mediaPlayer = null;

    private TextView recordTimeText;
    private ImageButton recordButton;
    private ImageView recordsView;
    ImageView tablaSmallView, tablaBigView, lockView, gongView, harpView, cymbalsView, bongosView, tambourineView, sarodView;

    Animation tablaSmallAnimation , tablaBigAnimation , sarodAnimation , tambourineAnimation, bongosAnimation , cymbalsAnimation, harpAnimation, gongAnimation;

    private SongPlayer songPlayer;
    private InterstitialAd interstitialAd;

    /**
     * Requests a new interstitial only when none is loading or already loaded, so repeated calls
     * from onCreate and from the close callback never stack requests.
     */
    private void loadAd(){
        if(!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shared end point for both cases: the ad was dismissed, or showAdIfReady found no ad ready.
     */
    private void onAdClosed(){
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount or missing media returns false.
     */
    public static boolean isStorageMounted(){return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);}

    /**
     * Stops and releases the player, then clears the field so a second call is a no-op. If stop
     * throws, the exception is printed, and release and the reset to null are skipped.
     */
    private void releasePlayer(){
        if(null!=mediaPlayer) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException i) {
                i.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException f) {
                f.printStackTrace();
            } catch (ActivityNotFoundException g) {
                g.printStackTrace();
            } catch (Resources.NotFoundException o) {
                o.printStackTrace();
            } catch (NullPointerException h) {
                h.printStackTrace();
            } catch (StackOverflowError a) {
                a.printStackTrace();
            }
        }
    }

    /**
     * Static so the background task and its timer can reach the UI thread. uiHandler must already
     * be set in onCreate.
     */
    public static void postToUi(Runnable runnable){uiHandler.post(runnable);}

    /**
     * Shows the interstitial if one has finished loading. Otherwise it calls onAdClosed directly,
     * so callers get the same follow-up whether or not an ad appeared.
     */
    private void showAdIfReady(){
        if(null!=interstitialAd && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }else {
            onAdClosed();
        }
    }

    /**
     * Plays sample soundID at full left and right volume, priority 1, no loop, at normal rate. The
     * ids 1 to 12 match the order of the load calls in onCreate. Before any sample has loaded, the
     * call is silently dropped.
     */
    public void playSound(int soundID) {
        if (soundLoaded) {
            Log.i("sound", "sound loaded");
            soundPool.play(soundID, 1f, 1f, 1, 0, 1f);
            playCount++;
        }
    }

    /**
     * Called from the timer thread once per second. It only posts the formatting work, because
     * recordTimeText may only be touched on the UI thread. If recording has been cleared by the
     * time the runnable runs, the label is left as it is.
     */
    public synchronized void updateRecordTime() {

        MainActivity.postToUi(new Runnable() {
            @Override
            public void run() {
                if(recording) {
                    try {
                        // Example: recordSeconds 75 gives minutes 1, and the branch below takes 60
                        // off to get seconds 15. With 9, minutes is 0 and seconds stays 9.
                        int minutes = recordSeconds / 60;
                        int seconds = recordSeconds;
                        if (minutes > 0) {

                            try {
                                seconds = recordSeconds;
                                seconds = seconds - (minutes * 60);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException f) {
                                f.printStackTrace();
                            } catch (ActivityNotFoundException g) {
                                g.printStackTrace();
                            } catch (Resources.NotFoundException o) {
                                o.printStackTrace();
                            } catch (NullPointerException h) {
                                h.printStackTrace();
                            } catch (StackOverflowError a) {
                                a.printStackTrace();
                            }
                        }

                        // Pads each part to two digits: 75 shows "01:15" and 9 shows "00:09". Ten
                        // or more minutes print without padding, such as "12:03".
                        recordTimeText.setText((minutes < 10 ? "0" : "") + minutes + ":" + (seconds >= 10 ? "" : "0") + seconds);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException f) {
                        f.printStackTrace();
                    } catch (ActivityNotFoundException g) {
                        g.printStackTrace();
                    } catch (Resources.NotFoundException o) {
                        o.printStackTrace();
                    } catch (NullPointerException h) {
                        h.printStackTrace();
                    } catch (StackOverflowError a) {
                        a.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only request code 0 with RESULT_OK is handled. The "song_uri" extra is handed to the
        // song player, and super is still called for every result.
        if(requestCode == 0 && resultCode == RESULT_OK){
            songPlayer.playSong(data.getStringExtra("song_uri"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Frees the pool after the base class has handled the back press.
        soundPool.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool is built only in onCreate, so it is released only when the activity goes.
        soundPool.release();
    }

    /**
     * Records microphone audio off the UI thread. Input is the RecordingStorage for this take, and
     * no progress values are published. It runs until recording turns false or the task is
     * cancelled, then writes the WAV file.
     */
    private class RecordingTask extends AsyncTask<RecordingStorage, Double, Void> {
        private RecordingTask() {

        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }

        /**
         * Folder name passed to RecordingStorage for both the input folder and the temp file.
         */
        final String appFolder = "ClassicalTabla";
        @Override
        protected Void doInBackground(RecordingStorage... params) {

            try {
                // Called without a storage object, the task records nothing and returns at once.
                if (params.length == 0) { return null; }
                RecordingStorage recorder = params[0];

                // Points the storage at its "input" subfolder before anything is written, so
                // getOutputFile later resolves there.
                recorder.setFolder(recorder.createFolder(appFolder, "input"));
                // Calculate the buffer size. The size is in Bytes.
                int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns bytes for 8 kHz mono 16-bit PCM. The same number sizes
                // the short array, the AudioRecord buffer and each read.
                short[] audioData = new short[bufferSize];
                // Raw PCM goes to a temp file first. If it cannot be opened, the
                // FileNotFoundException skips everything else and the task ends without recording.
                FileOutputStream os = new FileOutputStream(recorder.createTempFile(appFolder, "record_temp.raw"));

                // the record object
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                if (null!=recordingThread) {
                    try {
                        recordSeconds=0;
                        recordingThread.interrupt();
                        recordingThread = null;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException f) {
                        f.printStackTrace();
                    } catch (ActivityNotFoundException g) {
                        g.printStackTrace();
                    } catch (Resources.NotFoundException o) {
                        o.printStackTrace();
                    } catch (NullPointerException h) {
                        h.printStackTrace();
                    } catch (StackOverflowError a) {
                        a.printStackTrace();
                    }
                }

                // A fresh timer thread per take runs timerRunnable alongside the read loop. Both
                // stop on the same recording flag.
                recordingThread = new Thread(timerRunnable);
                recordingThread.start();

                // enable the record object
                record.startRecording();
                // Runs until the record button clears recording or cancel(true) from a new press
                // marks the task cancelled.
                while (recording && !isCancelled()) {
                    int bytesRead;
                    try {

                        // Blocks until up to bufferSize samples arrive. bytesRead holds the count
                        // read or a negative error code, and only ERROR_INVALID_OPERATION is
                        // skipped.
                        bytesRead = record.read(audioData, 0, bufferSize);
                        // write the data to the file
                        if (bytesRead != AudioRecord.ERROR_INVALID_OPERATION) {
                            try {
                                // Only the first bytesRead samples are converted and written, so a
                                // short read never writes stale data from an earlier pass.
                                os.write(AudioUtils.toByteArray(audioData, bytesRead));
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException f) {
                                f.printStackTrace();
                            } catch (ActivityNotFoundException g) {
                                g.printStackTrace();
                            } catch (Resources.NotFoundException o) {
                                o.printStackTrace();
                            } catch (NullPointerException h) {
                                h.printStackTrace();
                            } catch (StackOverflowError a) {
                                a.printStackTrace();
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException f) {
                        f.printStackTrace();
                    } catch (ActivityNotFoundException g) {
                        g.printStackTrace();
                    } catch (Resources.NotFoundException o) {
                        o.printStackTrace();
                    } catch (NullPointerException h) {
                        h.printStackTrace();
                    } catch (StackOverflowError a) {
                        a.printStackTrace();
                    }
                }

                // The microphone is stopped and released before the stream is closed, so the raw
                // file is complete when it is converted.
                record.stop();
                record.release();
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException f) {
                    f.printStackTrace();
                } catch (ActivityNotFoundException g) {
                    g.printStackTrace();
                } catch (Resources.NotFoundException o) {
                    o.printStackTrace();
                } catch (NullPointerException h) {
                    h.printStackTrace();
                } catch (StackOverflowError a) {
                    a.printStackTrace();
                }

                // Wraps the raw 8000 Hz, 16-bit data in a WAV file at the storage's output path,
                // passing the same buffer size used while reading.
                AudioUtils.rawToWave(recorder.getTempFile(), recorder.getOutputFile(), 8000L, (byte) 16, bufferSize);
                // The raw temp file is removed once the WAV has been written.
                recorder.deleteFile(recorder.getTempFile());
            } catch(FileNotFoundException e){
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException f) {
                f.printStackTrace();
            } catch (ActivityNotFoundException g) {
                g.printStackTrace();
            } catch (Resources.NotFoundException o) {
                o.printStackTrace();
            } catch (NullPointerException h) {
                h.printStackTrace();
            } catch (StackOverflowError a) {
                a.printStackTrace();
            }
            // Returns null on every path. Errors are only printed, and the task's completion step
            // adds nothing beyond the base class.
            return null;
        }

        /**
         * Belongs to this task instance, so each RecordingTask starts its own timer thread.
         */
        private Thread recordingThread = null;
        /**
         * Ticks the recording clock, then reports the save result. The loop ends when recording
         * clears, the thread is interrupted, or the task is cancelled.
         */
        private Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                while (recording && !Thread.currentThread().isInterrupted()) {
                    try {
                        // Sleeps about a second per tick, so recordSeconds counts whole seconds. A
                        // 75-second take ends near 75.
                        Thread.sleep(1000);
                        if(!isCancelled()) {
                            recordSeconds++;
                            updateRecordTime();
                        }else{
                            break;
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that sleep cleared, so the while condition
                        // sees it and the loop exits.
                        Thread.currentThread().interrupt();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException f) {
                        f.printStackTrace();
                    } catch (ActivityNotFoundException g) {
                        g.printStackTrace();
                    } catch (Resources.NotFoundException o) {
                        o.printStackTrace();
                    } catch (NullPointerException h) {
                        h.printStackTrace();
                    } catch (StackOverflowError a) {
                        a.printStackTrace();
                    }
                }
                // Resets the counter for the next take whatever ended the loop.
                recordSeconds=0;
                // A cancelled task shows no toast. On normal stop the check is posted to the UI
                // thread, which Toast needs.
                if (!isCancelled()) {
                    try {
                        MainActivity.postToUi(new Runnable() {
                            @Override
                            public void run() {
                                // recorder here is the activity field, not the task's parameter.
                                // The toast is skipped if a new take has already set recording
                                // again.
                                if (!recording && null != recorder) {
                                    try {
                                        // Asks the storage whether the output file counts as
                                        // saved, and shows a success or error toast.
                                        if (recorder.isSaved(recorder.getOutputFile())) {
                                            try {
                                                Toast.makeText(MainActivity.this, "File has been saved successfully", Toast.LENGTH_SHORT).show();
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            } catch (OutOfMemoryError e) {
                                                e.printStackTrace();
                                            } catch (ArrayIndexOutOfBoundsException f) {
                                                f.printStackTrace();
                                            } catch (ActivityNotFoundException g) {
                                                g.printStackTrace();
                                            } catch (NullPointerException h) {
                                                h.printStackTrace();
                                            } catch (StackOverflowError a) {
                                                a.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                Toast.makeText(MainActivity.this, "Errors where detected while saving.", Toast.LENGTH_SHORT).show();
                                            } catch (OutOfMemoryError e) {
                                                e.printStackTrace();
                                            } catch (ArrayIndexOutOfBoundsException f) {
                                                f.printStackTrace();
                                            } catch (ActivityNotFoundException g) {
                                                g.printStackTrace();
                                            } catch (Resources.NotFoundException o) {
                                                o.printStackTrace();
                                            } catch (NullPointerException h) {
                                                h.printStackTrace();
                                            } catch (StackOverflowError a) {
                                                a.printStackTrace();
                                            }
                                        }
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                    } catch (ArrayIndexOutOfBoundsException f) {
                                        f.printStackTrace();
                                    } catch (ActivityNotFoundException g) {
                                        g.printStackTrace();
                                    } catch (Resources.NotFoundException o) {
                                        o.printStackTrace();
                                    } catch (NullPointerException h) {
                                        h.printStackTrace();
                                    } catch (StackOverflowError a) {
                                        a.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException f) {
                        f.printStackTrace();
                    } catch (ActivityNotFoundException g) {
                        g.printStackTrace();
                    } catch (Resources.NotFoundException o) {
                        o.printStackTrace();
                    } catch (NullPointerException h) {
                        h.printStackTrace();
                    } catch (StackOverflowError a) {
                        a.printStackTrace();
                    }
                }
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the toast appears as soon as
            // execute is called.
            Toast.makeText(getApplicationContext(), "Recording Started", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content, which is why it
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        // The action bar is hidden on top of the full-screen flag, leaving the pad alone on
        // screen.
        ab.hide();
        songPlayer = SongPlayer.create(this, findViewById(R.id.song_player));

        // Created before any listener or task can call postToUi.
        uiHandler = new Handler(Looper.getMainLooper());
        lockView = findViewById(R.id.img_lock);
        lockView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Toggles lock task mode and swaps the lock icon to match. While locked, onKeyDown
                // blocks keys.
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                if(!am.isInLockTaskMode()) {
                    startLockTask();
                    lockView.setImageResource(R.drawable.lock);
                }else{
                    stopLockTask();
                    lockView.setImageResource(R.drawable.unlock);
                }
            }
        });
        gongView = findViewById(R.id.imageViewa);
        harpView = findViewById(R.id.imageViewb);
        cymbalsView = findViewById(R.id.imageViewc);
        bongosView = findViewById(R.id.imageViewd);
        tambourineView = findViewById(R.id.imageViewe);
        sarodView = findViewById(R.id.imageViewf);
        tablaBigView = findViewById(R.id.imageTabla_big);
        tablaSmallView = findViewById(R.id.imageTablasmall);

        // Each view gets its own Animation object from the same zoom_in resource, so restarting
        // one view's zoom does not touch another's.
        tablaBigAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        tablaSmallAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        gongAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        harpAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        cymbalsAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        bongosAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        tambourineAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        sarodAnimation = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);

        // Hits play at 1f within the music stream, so the stream volume alone sets their level, as
        // it changes.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        playCount = 0;
        // At most 11 streams can sound at once. Loading 12 samples is allowed because the limit
        // counts playing streams, not samples.
        soundPool = new SoundPool(11, AudioManager.STREAM_MUSIC, 0);
        // Any finished load sets the flag, so playback is allowed once the first sample is ready.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = true;
            }
        });

        // The third argument is a priority, not the id. playSound uses 1 for this first load
        // through 12 for sarod, following the call order.
        soundPool.load(this, R.raw.tablasoundr3, 1);
        soundPool.load(this, R.raw.tablasoundr2, 2);
        soundPool.load(this, R.raw.tablasoundr1, 3);
        soundPool.load(this, R.raw.tablasoundl3, 4);
        soundPool.load(this, R.raw.tablasoundl2, 5);
        soundPool.load(this, R.raw.tablasoundl1, 6);
        soundPool.load(this, R.raw.chinesegong2, 7);
        soundPool.load(this, R.raw.harp1, 8);
        soundPool.load(this, R.raw.symphonycymbals, 9);
        soundPool.load(this, R.raw.bongos3, 10);
        soundPool.load(this, R.raw.tambourine, 11);
        soundPool.load(this, R.raw.sarod, 12);

        // set a touch listener on the view
        gongView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Plays only on ACTION_DOWN, so one press gives one hit. Returning false leaves
                // the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playSound(7);
                    gongView.startAnimation(gongAnimation);
                }
                return false;
            }
        });

        // set a touch listener on the view
        harpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs before the action check, so an ad can show on any event this listener
                // receives, not only on a press.
                showAdIfReady();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playSound(8);
                    harpView.startAnimation(harpAnimation);
                }
                return false;
            }
        });

        // set a touch listener on the view
        cymbalsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playSound(9);
                    cymbalsView.startAnimation(cymbalsAnimation);
                }
                return false;
            }
        });

        // set a touch listener on the view
        bongosView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playSound(10);
                    bongosView.startAnimation(bongosAnimation);
                }
                return false;
            }
        });

        // set a touch listener on the view
        tambourineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showAdIfReady();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playSound(11);
                    tambourineView.startAnimation(tambourineAnimation);
                }
                return false;
            }
        });

        // set a touch listener on the view
        sarodView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playSound(12);
                    sarodView.startAnimation(sarodAnimation);
                }
                return false;
            }
        });

        // set a touch listener on the view
        tablaBigView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Coordinates are in pixels relative to the view, so the zones below depend on
                    // the view's drawn size.
                    final float x = event.getX();
                    final float y = event.getY();
                    tablaBigView.startAnimation(tablaBigAnimation);

                    // Nested rectangles checked from the innermost out, and the first match wins.
                    // A touch at (400,400) falls in the first and plays 4. A touch at (300,650)
                    // misses the first because y is past 575, then falls in the second and plays
                    // 5. A touch at (100,100) plays 6.
                    if (x > 346 && x < 593 && y > 306 && y < 575) {
                        playSound(4);
                    } else if (x > 260 && x < 631 && y > 250 && y < 691) {
                        playSound(5);
                    } else if (x > 72 && x < 803 && y > 53 && y < 777) {
                        playSound(6);
                    } else {
                        // A touch outside all three zones plays nothing, though the zoom animation
                        // has already started.
                        return false;
                    }
                }
                return false;
            }
        });
        tablaSmallView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final float x = event.getX();
                    final float y = event.getY();
                    tablaSmallView.startAnimation(tablaSmallAnimation);
                    // Same scheme for the small drum with ids 1 to 3. A touch at (400,400) plays
                    // 1, one at (240,250) plays 2, and one at (60,40) plays 3.
                    if (x > 262 && x < 534 && y > 303 && y < 526) {
                        playSound(1);
                    } else if (x > 226 && x < 574 && y > 214 && y < 607) {
                        playSound(2);
                    } else if (x > 48 && x < 699 && y > 21 && y < 698) {
                        playSound(3);
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        recordTimeText = findViewById(R.id.mpRecTime);
        recordButton = findViewById(R.id.record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Offers an ad on every press, before the start or stop branch.
                showAdIfReady();
                // Stopping only clears the flag. The read loop and timer end on their next check,
                // and the task then writes the WAV and reports the result.
                if (recording) {
                    recordButton.setImageResource(R.drawable.nrec);
                    recording = false;

                    recordSeconds = 0;
                } else {
                    // recording is set before the task starts, so the read loop's first check
                    // passes.
                    recording = true;
                    recordSeconds = 0;
                    recordButton.setImageResource(R.drawable.nrecactive);
                    recordTimeText.setText("00:00");
                    // Any playing media player is stopped before the microphone opens.
                    releasePlayer();
                    if (null != recorder) {

                        try {
                            // The previous take's output file is deleted, so only the newest
                            // recording remains under this storage scheme.
                            recorder.deleteFile(recorder.getOutputFile());
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException f) {
                            f.printStackTrace();
                        } catch (ActivityNotFoundException g) {
                            g.printStackTrace();
                        } catch (Resources.NotFoundException o) {
                            o.printStackTrace();
                        } catch (NullPointerException h) {
                            h.printStackTrace();
                        } catch (StackOverflowError a) {
                            a.printStackTrace();
                        }
                    }
                    // A fresh storage object per take. The timer's save check reads this field.
                    recorder = new RecordingStorage();
                    if (null != recordingTask) {
                        try {
                            // cancel(true) marks the old task cancelled and interrupts its thread,
                            // which ends its read loop and suppresses its toast.
                            recordingTask.cancel(true);
                            recordingTask = null;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException f) {
                            f.printStackTrace();
                        } catch (ActivityNotFoundException g) {
                            g.printStackTrace();
                        } catch (Resources.NotFoundException o) {
                            o.printStackTrace();
                        } catch (NullPointerException h) {
                            h.printStackTrace();
                        } catch (StackOverflowError a) {
                            a.printStackTrace();
                        }
                    }
                    recordingTask = new RecordingTask();
                    // The new storage object becomes the doInBackground parameter.
                    recordingTask.execute(recorder);

                }

            }
        });
        recordsView = findViewById(R.id.nfiles);
        recordsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared static selection to 1 before opening the recordings screen.
                config.AppConfig.selectedInstrument = 1;
                Intent nextIntent = new Intent(getApplicationContext(), My_Recording_Fragment_Activity.class);
                startActivity(nextIntent);
            }
        });


        // The ad unit id comes from a string resource, and the close listener chains a reload so
        // the next show finds an ad ready.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Runs the shared close step, then requests the next ad.
                MainActivity.this.onAdClosed();
                loadAd();
            }
        });

        // First request. loadAd's guard keeps later calls from duplicating it.
        loadAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While lock task mode is active, every key press shows the hint and returns false without
        // calling super, so this activity's base key handling is skipped.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if(am.isInLockTaskMode()) {

            Toast.makeText(this, "Please Press Long To Unlock Screen", Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Passes the long press straight to the base onKeyDown handling, bypassing the lock check
        // above.
        return super.onKeyDown(keyCode, event);
    }

}
