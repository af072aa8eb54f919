/*
 * Plays, one at a time, the recordings in the device audio media store whose file path contains
 * Home_Play_Activity.pianoPath, using one MediaPlayer that every control shares. onCreate builds
 * the banner ad and the views, then loadAudioFiles fills audioList and the list view. playTrack
 * then starts the track at currentIndex, or the recording in common.SharedState.selectedUri while
 * useSelectedUri is set. The previous and next buttons clear that flag and step currentIndex
 * around the list with wraparound. Each playTrack call starts a Handler loop that moves the seek
 * bar and the elapsed time once a second.
 */
package com.evtavia.classicalrealtabla;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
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

import common.AudioItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Play_Piano_Audio_Activity extends BaseActivity {
    TextView currentTimeText, totalTimeText;
    ImageView prevButton, pauseButton, nextButton, shareButton;
    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    LottieAnimationView animationView;
    ArrayList<AudioItem> audioList;
    RecyclerView recyclerView;
    /**
     * currentIndex is the list position being played or last requested. pendingIndex takes the
     * requested index at the start of each playTrack call, before the player is prepared.
     */
    int currentIndex = 0, pendingIndex;
    /**
     * Both are milliseconds as MediaPlayer reports them. They are cast to int for the seek bar and
     * to long for formatTime.
     */
    double currentPosition, duration;
    TextView filePathText;

    private FrameLayout adContainer;

    private AdView adView;

    /**
     * The anchored adaptive banner takes its width in density-independent units, so the pixel
     * width is divided by density. For example, 1080 px at density 2.75 gives (int) 392.7 = 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Create an ad request and load the adaptive banner ad.
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {

        // Releasing the player also makes the next scheduled progress update throw
        // IllegalStateException, which ends that update loop. The screen is finished once the
        // recordings screen is started, so nothing can reach the released player.
        if(mediaPlayer != null)
            mediaPlayer.release();

        try {
            Intent play = new Intent(getApplicationContext(), My_Recording_Fragment_Activity.class);
            startActivity(play);
            finish();
        }catch(RuntimeException e) {
            e.printStackTrace();
        }  catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen goes, its player goes with it.
        mediaPlayer.release();
    }

    /**
     * The order matters: audioList must exist before loadAudioFiles adds to it, and the list must
     * be loaded before playTrack reads from it. Every step that can fail is wrapped on its own, so
     * a failed ad or list setup still leaves the rest of the screen built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_audio_file_activity);

        // A failure while creating or loading the ad is only logged, and setup continues without a
        // banner.
        try {
            // Create the adaptive ad view.
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id_banner));
            adContainer.addView(adView);

            // Start loading the ad.
            loadAd();

        } catch (NullPointerException NPE) {
            NPE.printStackTrace();
        } catch (IllegalStateException ISE) {
            ISE.printStackTrace();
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
        // This is the only player for the screen. playTrack resets it before each new source, and
        // all buttons and the seek bar act on this same instance.
        mediaPlayer = new MediaPlayer();

        shareButton = findViewById(R.id.playshare);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Resets the AppOpenManager ad fields before handing control to another app.
                    // The share and rate menu actions do the same two assignments first.
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    // The track now playing: the chosen recording until next or previous moves on.
                    intent.putExtra(Intent.EXTRA_STREAM, common.SharedState.useSelectedUri ? common.SharedState.selectedUri : audioList.get(currentIndex).getUri());
                    startActivity(Intent.createChooser(intent, "Share Sound File"));
                }catch (ActivityNotFoundException ANFE) {
                    ANFE.printStackTrace();
                }catch (IndexOutOfBoundsException IOBE) {
                    IOBE.printStackTrace();
                }catch (IllegalStateException ISE) {
                    ISE.printStackTrace();
                }catch (OutOfMemoryError OOME) {
                    OOME.printStackTrace();
                }catch (NullPointerException NPE) {
                    NPE.printStackTrace();
                }catch (RuntimeException e) {
                    e.printStackTrace();
                }catch (Exception ee){
                    ee.printStackTrace();
                }
            }
        });

        /*---------------------------------------RECYCLER VIEW------------------------------------------------------*/

        try {
            recyclerView = findViewById(R.id.recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Created empty here. loadAudioFiles appends to it and hands the same list to the
            // adapter.
            audioList = new ArrayList<>();
        }catch(OutOfMemoryError OOM) {
            OOM.printStackTrace();
        }catch (RuntimeException e) {
            e.printStackTrace();
        }catch (Exception ee){
            ee.printStackTrace();
        }

        try {
            // On first start currentIndex is 0. If the list is empty and useSelectedUri is false,
            // playTrack's own catch absorbs the IndexOutOfBoundsException, and
            // startProgressUpdates still runs against the idle player.
            loadAudioFiles();

            playTrack(currentIndex);
        }catch(ActivityNotFoundException e) {
            e.printStackTrace();
        }catch (RuntimeException ee) {
            ee.printStackTrace();
        }catch (Exception eee){
            eee.printStackTrace();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.Play_Piano_Recording));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar ran on the line before.
        getSupportActionBar().setCustomView(null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(25);

        try {
            animationView.playAnimation();
        }catch(RuntimeException e){
            e.printStackTrace();
        }catch (Exception ee){
            ee.printStackTrace();
        }

        // Shows selectedTitle as it stands when the screen is created. Next and previous later
        // overwrite both the shared value and this label.
        filePathText.setText(common.SharedState.selectedTitle);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // This runs for user drags and for the handler's setProgress calls alike. Progress
                // equal to duration, which is also the bar's max, means the bar reached its end.
                // Only the animation and the icon change here; the player itself is not paused.
                if (duration == i) {
                    animationView.pauseAnimation();
                    pauseButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The player seeks only when the finger lifts, so it is not repositioned on every
                // drag step. Progress is already in milliseconds, so it passes straight to seekTo.
                currentPosition = seekBar.getProgress();
                mediaPlayer.seekTo((int) currentPosition);
            }
        });

        // The three control listeners are attached only after the first track has been started.
        setupPrevButton();

        setupNextButton();

        setupPlayPauseButton();


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String shareBodyText;
        // The toolbar home arrow takes the same release-and-navigate path as the back button.
        if(item.getItemId() == android.R.id.home){

            try{
                onBackPressed();

            }catch (Exception e){
                e.printStackTrace();
            }

            return true;
        }

        if(item.getItemId() == R.id.share_app) {

            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;

            // The share text is the shared prefix followed by the store URL.
            shareBodyText = common.SharedState.shareTextPrefix +common.SharedState.playStoreUrl;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            startActivity(sharingIntent);

        }else if (item.getItemId() == R.id.rate_us){

            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;

            Uri uri = Uri.parse(common.SharedState.playStoreUrl);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can handle the store link, the user gets a toast instead of a crash.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }


        }

        // Share and rate fall through to the superclass after doing their work. Any other item is
        // handled there.
        return super.onOptionsItemSelected(item);


    }

    /**
     * Queries the media store and builds one AudioItem per matching row with title, modified date,
     * content URI and formatted duration. It then attaches a fresh AudioListAdapter over
     * audioList. A failure anywhere is logged; rows added before it stay in audioList.
     */
    public void loadAudioFiles() {
        try {
            ContentResolver contentResolver = getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // From Android Q onward the primary external volume is queried explicitly; earlier
            // releases use EXTERNAL_CONTENT_URI. Both branches overwrite the initial value.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

            } else {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE
            };

            String selection = MediaStore.Audio.Media.DATA + " like ?";

            // The wildcards on both sides make the LIKE match any DATA path containing pianoPath
            // anywhere in it.
            String[] selectionArgs = new String[]{"%" +Home_Play_Activity.pianoPath+ "%"};
            // Titles are sorted descending, so list position 0, the first track played, is the
            // last title in that order.
            String sortOrder = MediaStore.Audio.Media.TITLE + " DESC";

            Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    AudioItem audioItem = new AudioItem();
                    audioItem.setTitle(title);

                    // java.io.File.lastModified returns 0 for a path it cannot read, so such a row
                    // is dated at the Unix epoch rather than skipped.
                    File file = new File(path);
                    Date lastModDate = new Date(file.lastModified());

                    // The pattern gives the full month name, a two-digit day and a four-digit
                    // year.
                    SimpleDateFormat mdyFormat = new SimpleDateFormat("MMMM dd, yyyy");
                    String date = mdyFormat.format(lastModDate);

                    audioItem.setDate(date);

                    // Column 0 is _ID because it comes first in the projection. Appended to the
                    // queried volume URI, it gives the item's content URI, used here and for
                    // playback.
                    audioItem.setUri(ContentUris.withAppendedId(uri, cursor.getLong(0)));

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this, ContentUris.withAppendedId(uri, cursor.getLong(0)));

                    String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    // A recording whose duration is missing or not numeric is left out, as the
                    // recordings list leaves it out, and the rest still load.
                    try {
                        audioItem.setDuration(formatTime(Long.parseLong(durationText)));
                        audioList.add(audioItem);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());


            }
            // The cursor is closed after the loop whether or not any row matched.
            if (cursor != null) cursor.close();

            AudioListAdapter audioListAdapter = new AudioListAdapter(this, audioList);
            recyclerView.setAdapter(audioListAdapter);


            audioListAdapter.setOnItemClickListener(new AudioListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {

                    // A tap only records the title in SharedState. It neither changes playback nor
                    // updates the label on this screen.
                    String title = audioList.get(position).getTitle();

                    common.SharedState.selectedTitle = title;

                }

            });
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }catch (SecurityException ee) {
            ee.printStackTrace();
        }catch (RuntimeException eee) {
            eee.printStackTrace();
        }catch (Exception eeee) {
            eeee.printStackTrace();
        }

    }

    /**
     * Moves forward one track and wraps from the last to the first; with 3 items, index 2 goes to
     * 0. Clearing useSelectedUri makes playTrack read from audioList from now on. With an empty
     * list the index stays 0 and the IndexOutOfBoundsException is logged.
     */
    public void setupNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  if  current button is clicked then make that flag as false
                common.SharedState.useSelectedUri = false;

                try {
                    if (currentIndex < audioList.size() - 1) {

                        currentIndex++;

                    } else {

                        currentIndex = 0;

                    }

                    playTrack(currentIndex);

                    String title = audioList.get(currentIndex).getTitle();

                    common.SharedState.selectedTitle = title;
                    filePathText.setText(title);
                }catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }catch (NullPointerException eee) {
                    eee.printStackTrace();
                }catch (OutOfMemoryError eeee) {
                    eeee.printStackTrace();
                }catch (Exception a) {
                    a.printStackTrace();
                }
            }
        });
    }

    /**
     * The parameter shadows the field, so this.currentIndex is written only after start succeeds.
     * The two branches test the flag separately, but neither changes it, so only one of them runs.
     */
    public void playTrack(int currentIndex) {

        if (common.SharedState.useSelectedUri) {

            try {
                pendingIndex = currentIndex;
                // reset returns the player to the idle state, which setDataSource requires.
                // prepare is synchronous, so start can follow at once.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, common.SharedState.selectedUri);
                mediaPlayer.prepare();
                mediaPlayer.start();
                pauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                // In this branch the field takes the index even though the source is selectedUri,
                // not that list item. Next and previous step from it afterwards.
                this.currentIndex = currentIndex;
            }catch(RuntimeException e) {
                e.printStackTrace();
            }catch (Exception ee){
                ee.printStackTrace();
            }

        }

        if (!common.SharedState.useSelectedUri) {
            try {
                pendingIndex = currentIndex;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, audioList.get(currentIndex).getUri());
                mediaPlayer.prepare();
                mediaPlayer.start();
                pauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                this.currentIndex = currentIndex;
            }catch(RuntimeException e) {
                e.printStackTrace();
            }catch (Exception ee){
                ee.printStackTrace();
            }

        }

        // Runs whether or not the track started, so the time labels and seek bar max are refreshed
        // from whatever state the player is in.
        startProgressUpdates();
    }

    /**
     * Moves back one track and wraps from the first to the last; with 3 items, index 0 goes to 2.
     * With an empty list the index becomes -1, and the resulting IndexOutOfBoundsException is
     * logged.
     */
    public void setupPrevButton() {

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  if  current button is clicked then make that flag as false
                common.SharedState.useSelectedUri = false;

                try {
                    if (currentIndex > 0) {
                        currentIndex--;
                    } else {
                        currentIndex = audioList.size() - 1;
                    }

                    playTrack(currentIndex);

                    String title = audioList.get(currentIndex).getTitle();

                    common.SharedState.selectedTitle = title;
                    filePathText.setText(title);
                }catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }catch (NullPointerException eee) {
                    eee.printStackTrace();
                }catch (OutOfMemoryError eeee) {
                    eeee.printStackTrace();
                }catch (Exception a) {
                    a.printStackTrace();
                }

            }
        });
    }

    public void startProgressUpdates() {

        try{
            // Duration is read once per track and becomes the seek bar max, which is the value
            // onProgressChanged compares against.
            currentPosition = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
            totalTimeText.setText(formatTime((long) duration));
            currentTimeText.setText(formatTime((long) currentPosition));
            seekBar.setMax((int) duration);

            // A Handler made without a looper binds to the calling thread's looper, here the main
            // thread, so the runnable may touch views.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        currentTimeText.setText(formatTime((long) currentPosition));
                        seekBar.setProgress((int) currentPosition);
                        // The runnable reposts itself every 1000 ms. The chain ends only when a
                        // player call throws IllegalStateException and skips the repost.
                        handler.postDelayed(this, 1000);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }catch(OutOfMemoryError e) {
            e.printStackTrace();
        }catch (NullPointerException ee) {
            ee.printStackTrace();
        }catch (RuntimeException eee) {
            eee.printStackTrace();
        }catch (Exception eeee) {
            eeee.printStackTrace();
        }
    }

    public void setupPlayPauseButton() {

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles based on the player's live state: pause when playing, start otherwise.
                // The icon and the animation are kept in step with that state.
                boolean flag = mediaPlayer.isPlaying();

                try {
                    if (flag) {
                        mediaPlayer.pause();
                        pauseButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                        animationView.pauseAnimation();


                    } else {
                        mediaPlayer.start();
                        pauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                        animationView.playAnimation();
                    }
                }catch (IllegalStateException a) {
                    a.printStackTrace();
                }

            }

        });

    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and adds hours only when nonzero. For
     * example, 3,725,000 gives 1 h, 62 % 60 = 2 min and 5000 / 1000 = 5 s, shown as "01:02:05";
     * 185,000 gives "03:05". The input is narrowed to int first, which limits it to
     * Integer.MAX_VALUE milliseconds, about 596 hours.
     */
    public String formatTime(long millis) {
        int millis_int = (int) millis;
        int hours = millis_int / (60 * 60 * 1000);
        int minutes = (millis_int / (1000 * 60)) % 60;
        int seconds = (millis_int % (60 * 1000)) / 1000;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }
}
