/*
 * Plays tabla recordings listed from the device's media store and lets the user step through them.
 * onCreate sets up the banner ad, the views and one MediaPlayer, then loadRecordings fills the
 * recordings list and its RecyclerView, and playTrack starts the track at currentIndex.
 * SharedState decides the source: while useSelectedUri is set, the chosen URI plays, and the next
 * and previous buttons clear that flag and move through the list with wrap-around. Each playTrack
 * call ends in startProgressUpdates, which sets the total time and seek bar range and posts a
 * runnable that refreshes the position every second. Back and the up arrow both release the player
 * and open the recordings screen.
 */
package com.evtavia.classicalrealtabla;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.AudioItem;
import common.SharedState;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Play_Tabla_Audio_Activity extends BaseActivity {

    /**
     * Index passed to the latest playTrack call, recorded before the player is reset, so unlike
     * currentIndex it is kept even when starting that track fails.
     */
    int lastStartedIndex;
    LottieAnimationView animationView;
    ImageView prevButton;
    ImageView nextButton;
    ImageView pauseButton;
    TextView totalTimeText;
    TextView currentTimeText;
    TextView filePathText;
    MediaPlayer mediaPlayer;
    ImageView shareButton;
    SeekBar seekBar;
    /**
     * Both are in milliseconds as read from the player; they are held as double and cast to int
     * for the seek bar and to long for formatTime.
     */
    double currentPosition;
    double duration;
    RecyclerView recyclerView;
    /**
     * Filled once by loadRecordings in title-descending order; the adapter, currentIndex and the
     * share button all index into this same list.
     */
    ArrayList<AudioItem> recordings;
    /**
     * Starts at 0, so the first playTrack call in onCreate plays the first listed recording, or
     * SharedState.selectedUri when the flag is set.
     */
    int currentIndex = 0;

    private AdView adView;
    private FrameLayout adContainer;

    @Override
    public void onBackPressed() {
        // The player is created in onCreate, so it is null here only if onCreate stopped before
        // creating it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // super is not called; the activity is finished once the recordings screen is started,
        // so nothing can reach the released player.
        try {
            startActivity(new Intent(getApplicationContext(), My_Recording_Fragment_Activity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen goes, its player goes with it.
        mediaPlayer.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_audio_file_activity);
        try {
            // The ad setup has its own try, so a failure here still lets the rest of the player
            // screen build.
            adContainer = findViewById(R.id.ad_view_container);

            // Create an ad view.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id_banner));

            // Add the ad view.
            adContainer.addView(adView);

            // Request an ad.
            loadBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentTimeText = findViewById(R.id.current);
        totalTimeText = findViewById(R.id.total);
        prevButton = findViewById(R.id.prev);
        nextButton = findViewById(R.id.next);
        pauseButton = findViewById(R.id.pause);
        seekBar = findViewById(R.id.seekbar);
        animationView = findViewById(R.id.animation_view);
        filePathText = findViewById(R.id.play_audio_file_path_editor);
        // A single MediaPlayer is reused for every track; playTrack resets it before each new
        // source.
        mediaPlayer = new MediaPlayer();
        try {
            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The list must exist before loadRecordings adds to it; if this block throws, the list
            // stays null and loadRecordings' own catch absorbs the resulting exception.
            recordings = new ArrayList<>();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        try {
            // Order matters: the list is loaded before playTrack reads
            // recordings.get(currentIndex). With no recordings and the flag clear, that get throws
            // inside playTrack's try, and nothing plays.
            loadRecordings();
            playTrack(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Toolbar
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        final TextView tv = toolbar.findViewById(R.id.toolbar_title);
        tv.setText(this.getString(R.string.Play_Tabla_Recording));
        this.setSupportActionBar(toolbar);
        // The default title is cleared because the text is shown in the toolbar's own TextView set
        // above.
        this.getSupportActionBar().setTitle(null); // remove default title
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // show back button
        actionBar.setElevation(25f);
        try {
            animationView.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareButton = findViewById(R.id.playshare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // These AppOpenManager fields are cleared before another app's activity is
                    // started.
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("audio/*");
                    // The track now playing: the chosen recording until next or previous moves on.
                    sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, SharedState.useSelectedUri ? SharedState.selectedUri : recordings.get(currentIndex).getUri());
                    startActivity(Intent.createChooser(sendIntent, "Share Sound File"));
                } catch (ActivityNotFoundException | IndexOutOfBoundsException | IllegalStateException | OutOfMemoryError | NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows the title chosen before this screen opened; next and previous overwrite both this
        // text and SharedState.selectedTitle.
        filePathText.setText(SharedState.selectedTitle);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires when progress equals the max set in startProgressUpdates, for example
                // progress 183000 on a 183000 ms track; the icon then switches to play and the
                // animation pauses.
                if (duration == progress) {
                    animationView.pauseAnimation();
                    pauseButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the user lets go. The periodic setProgress calls
                // trigger onProgressChanged but not this callback, so they never cause a seek.
                currentPosition = seekBar.getProgress();
                mediaPlayer.seekTo((int) currentPosition);
            }
        });
        setupPrevButton();
        setupNextButton();
        setupPlayPauseButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int current_id = item.getItemId();
        if (current_id == android.R.id.home) {
            try {
                // The up arrow takes the same path as back: the player is released and the
                // recordings screen opens.
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (item.getItemId() == R.id.share_app) {
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            // The shared text is the SharedState prefix followed directly by the store URL.
            String shareBody = SharedState.shareTextPrefix + SharedState.playStoreUrl;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(sharingIntent);

        } else if (item.getItemId() == R.id.rate_us) {

            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            Uri uri = Uri.parse(SharedState.playStoreUrl);
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goMarket);
            } catch (ActivityNotFoundException e) {
                // Shown when no installed app can open the store URL.
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }
        // Share and rate also fall through to super after they are handled; only the up arrow
        // returns early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists audio whose DATA path contains Home_Play_Activity.tablaPath, sorted by title
     * descending, so index 0 is the last title in that order.
     */
    public void loadRecordings() {
        ContentResolver contentResolver;
        Cursor cursor;
        Uri uri;
        try {
            contentResolver = getContentResolver();
            // _ID must stay first in the projection because the URI is built from
            // cursor.getLong(0).
            String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
            // The argument is wrapped in % wildcards, so any DATA path containing
            // Home_Play_Activity.tablaPath anywhere matches.
            String selection = MediaStore.Audio.Media.DATA + " like ?";
            // The base URI chosen here is also the one each track's content URI is appended to
            // below.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            String[] selectionArgs = new String[]{"%" + Home_Play_Activity.tablaPath + "%"};
            String sortOrder = MediaStore.Audio.Media.TITLE + " DESC";
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    AudioItem audioItem = new AudioItem();
                    audioItem.setTitle(name);
                    File file = new File(path);
                    // The date comes from the file's last-modified time on disk; if the file
                    // cannot be read, File.lastModified returns 0 and the epoch is shown.
                    Date dat = new Date(file.lastModified());
                    // The month is written out in full in the default locale, followed by a
                    // two-digit day and a four-digit year.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                    String date = sdf.format(dat);
                    audioItem.setDate(date);
                    Uri trackUri = ContentUris.withAppendedId(uri, cursor.getLong(0));
                    audioItem.setUri(trackUri);
                    // Each row opens its own retriever to read the duration metadata and releases
                    // it right after extracting the value.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this, trackUri);
                    String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    // A recording whose duration is null or not numeric is left out, as the
                    // recordings list leaves it out, and the rest still load.
                    try {
                        // The metadata value is in milliseconds; for example "95000" gives 1
                        // minute and 35000 % 60000 / 1000 = 35 seconds, so "01:35".
                        audioItem.setDuration(formatTime(Long.parseLong(durationText)));
                        recordings.add(audioItem);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            // The adapter is built after the cursor loop so it receives the full list; it is built
            // even when the list is empty.
            AudioListAdapter audioAdapter = new AudioListAdapter(this, recordings);
            recyclerView.setAdapter(audioAdapter);
            audioAdapter.setOnItemClickListener(new AudioListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // A list tap only updates SharedState.selectedTitle; it does not change
                    // currentIndex or what plays.
                    SharedState.selectedTitle = recordings.get(position).getTitle();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing the flag makes playTrack take its URI from the list from now on,
                    // and the share button share the list entry.
                    SharedState.useSelectedUri = false;
                    // Moving past the last index wraps to 0. With an empty list, size minus 1 is
                    // -1, so the index becomes 0 and the get below throws, which the catch
                    // absorbs.
                    if (currentIndex < recordings.size() - 1) {
                        currentIndex++;
                    } else {
                        currentIndex = 0;
                    }
                    playTrack(currentIndex);
                    // The chained assignment stores the title both in SharedState and in the local
                    // variable used for the label.
                    String title = SharedState.selectedTitle = recordings.get(currentIndex).getTitle();
                    filePathText.setText(title);
                } catch (IndexOutOfBoundsException | OutOfMemoryError | NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When SharedState.useSelectedUri is set, index is only recorded and
     * SharedState.selectedUri plays instead of the list entry. currentIndex changes only after
     * start() succeeds.
     */
    public void playTrack(int index) {
        if (SharedState.useSelectedUri) {
            try {
                lastStartedIndex = index;
                // reset returns the player to the idle state so a new data source may be set;
                // prepare is synchronous and blocks until the track is ready.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, SharedState.selectedUri);
                mediaPlayer.prepare();
                mediaPlayer.start();
                pauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                currentIndex = index;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!SharedState.useSelectedUri) {
                try {
                    lastStartedIndex = index;
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(this, recordings.get(index).getUri());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    pauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                    currentIndex = index;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // This runs whether or not start succeeded, so the labels and seek bar reflect whatever
        // state the player is in.
        startProgressUpdates();
    }

    public void setupPrevButton() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedState.useSelectedUri = false;
                    // Moving back from 0 wraps to the last entry; for example, with 5 recordings
                    // it jumps to index 4.
                    if (currentIndex > 0) {
                        currentIndex--;
                    } else {
                        currentIndex = recordings.size() - 1;
                    }
                    playTrack(currentIndex);
                    String title = SharedState.selectedTitle = recordings.get(currentIndex).getTitle();
                    filePathText.setText(title);
                } catch (IndexOutOfBoundsException | OutOfMemoryError | NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startProgressUpdates() {
        try {
            // Read once to set both time labels and the seek bar's max; the runnable below updates
            // only the position.
            currentPosition = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
            totalTimeText.setText(formatTime((long) duration));
            currentTimeText.setText(formatTime((long) currentPosition));
            seekBar.setMax((int) duration);
            // Handler() binds to the calling thread's looper, here the main thread, so the
            // runnable may touch views. Each call starts its own chain.
            final Handler handler = new Handler();
            Runnable updateSeekBar = new Runnable() {
                @Override
                public void run() {
                    try {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        currentTimeText.setText(formatTime((long) currentPosition));
                        seekBar.setProgress((int) currentPosition);
                        // The repost comes after the position read, so the chain stops only when
                        // getCurrentPosition throws IllegalStateException.
                        handler.postDelayed(this, 1000);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(updateSeekBar, 1000);
        } catch (OutOfMemoryError | NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupPlayPauseButton() {
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before the try, and the button toggles on it: pause when
                // playing, otherwise start.
                boolean playing = mediaPlayer.isPlaying();
                try {
                    if (playing) {
                        mediaPlayer.pause();
                        pauseButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                        animationView.pauseAnimation();
                    } else {
                        // After a pause, start resumes from the paused position; after playback
                        // has completed, it plays again from the beginning.
                        mediaPlayer.start();
                        pauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                        animationView.playAnimation();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public String formatTime(long millis) {
        String output;
        // millis is narrowed to int first. For example, 3725000 gives hours 1, minutes 62 % 60 = 2
        // and seconds 5000 / 1000 = 5, so "01:02:05"; under an hour only mm:ss is shown.
        int millisecond = (int) millis;
        int hours = millisecond / (1000 * 60 * 60);
        int minutes = (millisecond / (1000 * 60)) % 60;
        int seconds = (millisecond % (60000)) / 1000;
        if (hours > 0) {
            output = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            output = String.format("%02d:%02d", minutes, seconds);
        }
        return output;
    }

    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float widthPixels = metrics.widthPixels;
        float density = metrics.density;

        // The width in dp is pixels divided by density; for example, 1080 px at density 3.0 gives
        // 360.
        int adWidth = (int) (widthPixels / density);

        // Returns the anchored adaptive banner size for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The size must be set on the AdView before loadAd; onCreate calls this once, after the view
     * is added to its container.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

}
