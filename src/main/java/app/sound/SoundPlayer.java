/*
 * Plays piano notes through one shared SoundPool held by a lazily created singleton. load
 * registers a completion listener and then loads white-key samples into soundIds and black-key
 * samples into effectIds on a pooled thread. Each finished sample raises a counter, and progress,
 * completion and error events are posted to a main-looper handler that forwards them to the
 * AutoPlayListener. play is ignored until all 88 samples are in, then maps a key's octave and
 * position to a sample id and plays it on the pool thread.
 */
package app.sound;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import entity.PianoKeyInfo;
import piano.SoundItem;

import callback.AutoPlayListener;

public class SoundPlayer {

    /**
     * This singleton is rebuilt whenever soundPool is null, so a failed pool build is retried on
     * the next call.
     */
    private static SoundPlayer instance;

    public static Context context;

    public static SoundPool soundPool;

    /**
     * Maps white-key order, as loadSounds walks getWhiteKeys, to pool sample ids, and playClip
     * relies on that order.
     */
    public static SparseIntArray soundIds = new SparseIntArray();

    /**
     * Maps black-key order to pool sample ids in the same way for playEffect.
     */
    public static SparseIntArray effectIds = new SparseIntArray();

    private Handler handler;

    private AutoPlayListener listener;

    private ExecutorService executor = Executors.newCachedThreadPool();

    private boolean loaded = false;

    private boolean loading = false;

    /**
     * loadedCount counts completion callbacks from every sample and is compared against 88.
     */
    private int loadedCount, firstLoadId = -1, maxLoadId = -1;

    /**
     * This holds the time of the last progress post and limits progress events to one each 500 ms.
     */
    private long lastProgressTime;

    private AudioManager audioManager;

    public static SoundPlayer getInstance(Context context, AutoPlayListener autoPlayListener) {
        // 11 streams are allowed by default, so up to that many notes can sound at once.
        return getInstanceWithStreams(context, autoPlayListener, 11);
    }

    /**
     * When an instance already exists with a live pool, the context, listener and maxStreams
     * passed here are ignored.
     */
    public static SoundPlayer getInstanceWithStreams(Context context, AutoPlayListener autoPlayListener, int maxStreams) {
        if (instance == null || soundPool == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null || soundPool == null) {
                    instance = new SoundPlayer(context, autoPlayListener, maxStreams);
                }
            }
        }
        return instance;
    }

    private SoundPlayer(Context context, AutoPlayListener autoPlayListener, int maxStreams) {
        SoundPlayer.context = context;
        this.listener = autoPlayListener;
        this.handler = new SoundHandler(context.getMainLooper());
        try {
            // The media usage and music content type tie playback to the music stream, which
            // playSoundId reads for volume.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
            SoundPool.Builder builder = new SoundPool.Builder();
            soundPool = builder
                    .setMaxStreams(maxStreams)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } catch (IllegalArgumentException | OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError th) {
            // A failure here leaves soundPool null, so load throws until the pool is rebuilt.
            th.printStackTrace();
        }
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private class SoundHandler extends Handler {

        SoundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Because the handler uses the main looper, each listener callback runs on the main
            // thread even when posted from loader threads.
            SoundPlayer.this.handleEvent(message);
        }
    }

    private void handleEvent(Message message) {
        if (this.listener != null) {
            // Codes 1 to 4 match sendLoading, sendLoaded, sendError and sendProgress, and other
            // codes are ignored.
            switch (message.what) {
                case 1:
                    this.listener.onLoadStart();
                    break;
                case 2:
                    this.listener.onLoadFinished();
                    break;
                case 3:
                    this.listener.onLoadError((Exception) message.obj);
                    break;
                case 4:
                    this.listener.onLoadProgress((Integer) message.obj);
                    break;
            }
        }
    }

    /**
     * Pool callbacks arrive once per sample, and their status is not checked, so a failed sample
     * still counts toward 88.
     */
    private void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // 88 samples in total: one per piano key
        if (++loadedCount == 88) {
            loaded = true;
            sendProgress(100);
            sendLoaded();
            // silent endless loop of the first sample
            soundPool.play(soundIds.get(0), 0.0F, 0.0F, 1, -1, 2.0F);
            return;
        }
        if (System.currentTimeMillis() - lastProgressTime >= 500L) {
            // For example, 44 loaded samples give 44 / 88 × 100 = 50 percent.
            sendProgress((int) ((loadedCount / 88.0F) * 100.0F));
            lastProgressTime = System.currentTimeMillis();
        }
    }

    /**
     * This runs on an executor thread, and pool.load returns an id at once while decoding finishes
     * later through onLoadComplete.
     */
    private void loadSounds(PianoKeyInfo pianoKeyInfo) {
        sendLoading();
        int whiteIndex = 0;
        for (SoundItem[] soundItems : pianoKeyInfo.getWhiteKeys()) {
            for (SoundItem soundItem : soundItems) {
                try {
                    int soundId = soundPool.load(context, soundItem.getResId(), 1);
                    soundIds.put(whiteIndex, soundId);
                    if (firstLoadId == -1) {
                        firstLoadId = soundId;
                    }
                    whiteIndex++;
                } catch (Exception e) {
                    // Loading stops at the first failure, so the samples already queued stay
                    // loaded and loaded never becomes true.
                    loading = false;
                    sendError(e);
                    return;
                }
            }
        }
        int blackIndex = 0;
        for (SoundItem[] soundItems : pianoKeyInfo.getBlackKeys()) {
            for (SoundItem soundItem : soundItems) {
                try {
                    int soundId = soundPool.load(context, soundItem.getResId(), 1);
                    effectIds.put(blackIndex, soundId);
                    blackIndex++;
                    if (soundId > maxLoadId) {
                        maxLoadId = soundId;
                    }
                } catch (Exception e) {
                    loading = false;
                    sendError(e);
                    return;
                }
            }
        }
    }

    private void playTrackItem(SoundItem soundItem) {
        switch (soundItem.getColor()) {
            case BLACK:
                playEffect(soundItem.getOctave(), soundItem.getIndexInOctave());
                break;
            case WHITE:
                playClip(soundItem.getOctave(), soundItem.getIndexInOctave());
                break;
            default:
                break;
        }
    }

    /**
     * A ratio of zero, meaning a muted music stream, falls back to full volume 1.0 rather than
     * silence.
     */
    private void playSoundId(int soundId) {
        float volume;
        if (this.audioManager != null) {
            // The pool volume follows the music stream's level, for example 7 of 15 gives about
            // 0.47.
            volume = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else {
            volume = 1.0F;
        }
        if (volume <= 0.0F) {
            volume = 1.0F;
        }
        // This uses priority 1, no loop and normal rate 1.0.
        soundPool.play(soundId, volume, volume, 1, 0, 1.0F);
    }

    // the first octave holds 1 black key, every further one 5
    private void playEffect(int octave, int index) {
        if (octave != 0) {
            // Octave 3 with index 0 gives 0 + 2 × 5 + 1 = 11.
            index += ((octave - 1) * 5) + 1;
        }
        playSoundId(effectIds.get(index));
    }

    // the first octave holds 2 white keys, every further one 7
    private void playClip(int octave, int index) {
        if (octave != 0) {
            // Octave 2 with index 3 gives 3 + 1 × 7 + 2 = 12, while octave 0 with index 1 stays 1.
            index += ((octave - 1) * 7) + 2;
        }
        playSoundId(soundIds.get(index));
    }

    /**
     * Throws only when the pool is missing, and returns silently for null key info or when loading
     * is under way or done.
     */
    public void load(PianoKeyInfo pianoKeyInfo) throws Exception {
        if (soundPool == null) {
            throw new Exception("请初始化SoundPool");
        }
        try {
            if (pianoKeyInfo == null || loading || loaded) {
                return;
            }
            loading = true;
            // The listener is set before any sample is queued so that no completion callback is
            // missed.
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                onLoadComplete(pool, sampleId, status);
            });
            executor.execute(() -> {
                loadSounds(pianoKeyInfo);
            });
        } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError | IllegalArgumentException th) {
            th.printStackTrace();
        }
    }

    public void play(SoundItem soundItem) {
        try {
            // Notes are dropped until every sample has reported completion, which stops plays
            // against ids that aren't ready.
            if (soundItem == null || !loaded) {
                return;
            }
            if (soundItem.getColor() == null) {
                return;
            }
            try {
                // The play is handed to the shared thread pool so that the volume lookup and pool
                // call stay off the caller's thread.
                executor.execute(() -> {
                    playTrackItem(soundItem);
                });
            } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError | IllegalArgumentException th) {
                th.printStackTrace();
            }
        } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException | ActivityNotFoundException | Resources.NotFoundException | NullPointerException | StackOverflowError | IllegalArgumentException th) {
            th.printStackTrace();
        }
    }

    public void sendError(Exception exc) {
        // Messages are obtained with the handler as target, and their codes and payloads match the
        // cases in handleEvent.
        this.handler.sendMessage(Message.obtain(this.handler, 3, exc));
    }

    public void sendLoaded() {
        this.handler.sendEmptyMessage(2);
    }

    public void sendProgress(int progress) {
        this.handler.sendMessage(Message.obtain(this.handler, 4, progress));
    }

    public void sendLoading() {
        this.handler.sendEmptyMessage(1);
    }
}
