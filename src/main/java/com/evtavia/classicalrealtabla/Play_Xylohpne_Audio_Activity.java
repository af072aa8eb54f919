package com.evtavia.classicalrealtabla;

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

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import common.AudioItem;
import common.SharedState;

public class Play_Xylohpne_Audio_Activity extends BaseActivity {
    private FrameLayout adContainer;
    private AdView adView;
    TextView filePathView;
    RecyclerView recyclerView;
    ArrayList<AudioItem> audioList;
    TextView currentTimeView;
    TextView totalTimeView;
    SeekBar seekBar;
    ImageView prevButton;
    ImageView nextButton;
    ImageView pauseButton;
    int currentIndex = 0;
    int playingIndex;
    MediaPlayer mediaPlayer;
    LottieAnimationView animationView;
    ImageView shareButton;
    double duration;
    double currentPosition;

    private AdSize createAdSize () {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The adaptive banner needs its width in dp. For example, 1080 px at density 2.625 gives
        // 411 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd () {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        // The ad size has to be set before loadAd is called.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // After release the player can't be used again, so the activity is finished once the
        // recordings screen is started.
        if (mediaPlayer != null){
            mediaPlayer.release();
        }

        try {
            startActivity(new Intent(getApplicationContext(),My_Recording_Fragment_Activity.class));
            finish();
        }catch (Exception e){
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
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId( this.getString(R.string.ad_id_banner));
            adContainer.addView(adView);
            loadBannerAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
        currentTimeView = findViewById(R.id.current);
        totalTimeView = findViewById(R.id.total);
        prevButton = findViewById(R.id.prev);
        nextButton = findViewById(R.id.next);
        pauseButton = findViewById(R.id.pause);
        seekBar = findViewById(R.id.seekbar);
        animationView = findViewById(R.id.animation_view);
        filePathView = findViewById(R.id.play_audio_file_path_editor);

        mediaPlayer = new MediaPlayer();
        try {
            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Initialize the audio list
            audioList = new ArrayList<>();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }

        try {
            loadAudioFiles();
            // With an empty list and no shared URI, get(0) inside playTrack throws. That exception
            // is caught there, and the progress updates still start.
            playTrack(currentIndex);
        }catch (Exception e){
            e.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.Play_Xylophone_Recording));
        setSupportActionBar(toolbar);
        getSupportActionBar().setCustomView(null);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(25);

        try {
            animationView.playAnimation();
        }catch (Exception e){
            e.printStackTrace();
        }
        shareButton = findViewById(R.id.playshare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    // The track now playing: the chosen recording until next or previous moves on.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, SharedState.useSelectedUri ? SharedState.selectedUri : audioList.get(currentIndex).getUri());
                    startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
                }catch (OutOfMemoryError | Exception e){
                    e.printStackTrace();
                }
            }
        });

        filePathView.setText(SharedState.selectedTitle);
        // Update the SeekBar position based on the progress
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // When the progress reaches the total duration of the current track, pause the animation and show the play icon
                if (duration == progress) {
                    animationView.pauseAnimation();
                    pauseButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is a position in milliseconds because max was set to the track
                // duration.
                currentPosition = seekBar.getProgress();
                // Set the MediaPlayer to the current position
                mediaPlayer.seekTo((int) currentPosition);
            }
        });

        // Set up the previous button click listener
        setupPrevButton();

        // Set up the next button click listener
        setupNextButton();

        // Set up the play/pause button click listener
        setupPlayPauseButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        else if (item.getItemId() == R.id.share_app) {
            // Share App
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            String shareText = SharedState.shareTextPrefix + SharedState.playStoreUrl;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(sendIntent);

        } else if (item.getItemId() == R.id.rate_us) {
            // Rate Us
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            Uri uri = Uri.parse(SharedState.playStoreUrl);
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(rateIntent);
            }catch (ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }

        }
        // Share and rate also reach this line, so they return the superclass result rather than
        // true.
        return super.onOptionsItemSelected(item);
    }

    public void loadAudioFiles() {
        try {
            // Get the content resolver
            ContentResolver contentResolver = getContentResolver();

            // Define the columns to retrieve from the audio files
            String[] projection = {MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.TITLE
            };
            Uri uri;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            // Query the audio files
            Cursor cursor = contentResolver.query(uri, projection,
                    MediaStore.Audio.Media.DATA + " like ?", new String[]{"%" + Home_Play_Activity.xylophonePath + "%"},
                    MediaStore.Audio.Media.TITLE  + " DESC");

            // Iterate over the audio files and add them to the audioList
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    AudioItem audioItem = new AudioItem();
                    audioItem.setTitle(title);

                        File file = new File(path);
                        // File.lastModified returns 0 when the path can't be read, so the date
                        // then shows the epoch day.
                        Date lastModDate = new Date(file.lastModified());
                        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
                        String fileDate = formatter.format(lastModDate);
                        audioItem.setDate(fileDate);

                    // Column 0 is _ID only because it is first in the projection. Reordering the
                    // projection changes what gets appended here.
                    audioItem.setUri(ContentUris.withAppendedId(uri, cursor.getLong(0)));

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(this, ContentUris.withAppendedId(uri, cursor.getLong(0)));
                    // extractMetadata returns null when a file has no duration, and parseLong then
                    // throws: such a file is left out, as the recordings list leaves it out, and
                    // the rest still load.
                    String durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    mmr.release();
                    try {
                        long duration = Long.parseLong(durationText);
                        audioItem.setDuration(formatTime(duration));
                        audioList.add(audioItem);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

            AudioListAdapter audioListAdapter = new AudioListAdapter(this, audioList);
            recyclerView.setAdapter(audioListAdapter);
            audioListAdapter.setOnItemClickListener(new AudioListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final int position, final View view) {
                    // A row tap only stores the title. Playback and currentIndex are unchanged.
                    SharedState.selectedTitle = audioList.get(position).getTitle();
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
                    SharedState.useSelectedUri = false;
                    // If the current track is not the last track, play the next track
                    if (currentIndex < audioList.size() - 1) {
                        currentIndex++;
                        playTrack(currentIndex);
                        // If the current track is the last track, loop back to the first track
                    } else {
                        currentIndex = 0;
                        playTrack(currentIndex);
                    }
                    SharedState.selectedTitle = audioList.get(currentIndex).getTitle();
                    filePathView.setText(SharedState.selectedTitle);
                }catch (OutOfMemoryError | Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // Method to play a track at the specified index
    public void playTrack(int position) {
        // When SharedState.useSelectedUri is set, the shared URI is played instead of the list
        // entry, but position is still stored as currentIndex. Next and previous then step from
        // that index. Both buttons clear the flag first, so their tracks always come from
        // audioList.
        if (SharedState.useSelectedUri) {
            try {
                playingIndex = position;
                // MediaPlayer accepts setDataSource only in the Idle state, and reset returns it
                // there from any state. Without it, switching to a second track throws
                // IllegalStateException.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, SharedState.selectedUri);
                // prepare is synchronous, so this blocks the UI thread until the source is ready
                // to play.
                mediaPlayer.prepare();
                mediaPlayer.start();
                pauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                currentIndex = position;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (!SharedState.useSelectedUri) {
            try {
                playingIndex = position;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, audioList.get(position).getUri());
                mediaPlayer.prepare();
                mediaPlayer.start();
                pauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                currentIndex = position;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs even when loading failed above. In that case duration and position are read
        // from an unprepared player, and the failure is caught inside startProgressUpdates.
        startProgressUpdates();
    }

    // Method to set up the previous button click listener
    public void setupPrevButton() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    SharedState.useSelectedUri = false;
                    // If the current track is not the first track, play the previous track
                    if (currentIndex > 0) {
                        currentIndex--;
                        playTrack(currentIndex);
                        // If the current track is the first track, loop back to the last track
                    } else {
                        // Stepping before the first track wraps to the last. With an empty list
                        // this sets -1, and both playTrack and the get below then fail and are
                        // caught.
                        currentIndex = audioList.size() - 1;
                        playTrack(currentIndex);
                    }
                    SharedState.selectedTitle = audioList.get(currentIndex).getTitle();
                    filePathView.setText(SharedState.selectedTitle);
                }catch (OutOfMemoryError | Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // Method to start the progress updates
    public void startProgressUpdates() {
        try
        {
            currentPosition = mediaPlayer.getCurrentPosition();
            // getDuration returns milliseconds. It is also used as the seek bar range below.
            duration = mediaPlayer.getDuration();
            totalTimeView.setText(formatTime((long) duration));
            currentTimeView.setText(formatTime((long) currentPosition));
            // Set the maximum value of the SeekBar to be the duration of the track
            seekBar.setMax((int) duration);
            // A Handler created with no Looper binds to the calling thread's looper. Here that is
            // the main thread, so the runnable may touch views.
            Handler handler = new Handler();

            // The runnable re-posts itself every 1000 ms. The chain ends only when a call in its
            // body throws IllegalStateException, because the re-post is then skipped. For example,
            // that happens after onBackPressed releases the player.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Update the current position of the track
                        currentPosition = mediaPlayer.getCurrentPosition();
                        // Update the current time text view with the elapsed time of the track
                        currentTimeView.setText(formatTime((long) currentPosition));
                        // Update the SeekBar progress based on the current position of the track
                        seekBar.setProgress((int) currentPosition);
                        // Delay the update for 1 second and call this method again
                        handler.postDelayed(this, 1000);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }

    // Method to set up the play/pause button click listener
    public void setupPlayPauseButton() {
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPlaying = mediaPlayer.isPlaying();
                try {
                    // If the current track is playing, pause it and change the button image to "play"
                    if (isPlaying) {
                        mediaPlayer.pause();
                        pauseButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                        animationView.pauseAnimation();
                        // If the current track is not playing, start playing it and change the button image to "pause"
                    } else {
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

    // Method to format the duration and current position of a track to a time string
    public String formatTime(long duration) {
        // Calculate the hours, minutes, and seconds of the track
        int millis = (int) duration;
        // Worked example: 3,725,000 ms gives 1 hour, 2 minutes, 5 seconds, shown as "01:02:05".
        // 65,000 ms has no full hour and is shown as "01:05". The int cast wraps for values above
        // Integer.MAX_VALUE ms.
        int hours = millis / (1000 * 60 * 60);
        int minutes = (millis / (1000 * 60)) % 60;
        int seconds = ((millis / 1000) % 60);
        // Return the time string in the format "HH:MM:SS" or "MM:SS" depending on whether there are full hours
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
