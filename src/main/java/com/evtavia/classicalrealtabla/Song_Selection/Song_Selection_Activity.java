/*
 * Lets the user pick a music track from the device's external media store and returns its file
 * path to the calling activity as a result. onCreate sets up the toolbar, fills the list view with
 * rows from loadSongs, then creates an adaptive banner ad and loads it into its container.
 * loadSongs queries MediaStore for music rows and formats each duration as hours, minutes and
 * seconds. Tapping a row returns the path and finishes the activity. The menu handles up
 * navigation, sharing the store link, and opening the store page, and the last two first clear the
 * static app-open ad state.
 */
package com.evtavia.classicalrealtabla.Song_Selection;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.evtavia.classicalrealtabla.AppOpenManager;
import com.evtavia.classicalrealtabla.BaseActivity;
import com.evtavia.classicalrealtabla.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import common.SharedState;
import songlist.SongItem;
import songlist.SongListAdapter;

public class Song_Selection_Activity extends BaseActivity {
    private AdView bannerAd;
    private FrameLayout adContainer;
    SongListAdapter songAdapter;


    /**
     * Builds an anchored adaptive banner as wide as the screen in density-independent pixels, so a
     * 1080 px wide screen at density 2.75 gives about 392 dp, truncated to an int.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float adWidth = outMetrics.widthPixels / outMetrics.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidth);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size is set before loadAd because the AdView needs a size before it can load a
        // request.
        AdSize adSize = getAdSize();
        this.bannerAd.setAdSize(adSize);
        this.bannerAd.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_picker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setCustomView(null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(25.0f);
        // If querying songs or building the adapter fails, the error is only logged and the screen
        // stays without a list, so the banner setup below still runs.
        try {
            List<SongItem> songs = this.loadSongs();
            songAdapter = new SongListAdapter(this);
            songAdapter.setSongs(songs);
            ListView songView = findViewById(R.id.song_list_view);
            songView.setAdapter(songAdapter);
            songView.setOnItemClickListener(songClickListener);
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The banner is created in code rather than inflated, so its ad unit id must be set before
        // it is added and loaded.
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.ad_id_banner));
        adContainer.addView(bannerAd);
        loadBannerAd();

    }

    /**
     * Only rows whose IS_MUSIC value is non-zero are returned. Artist, title and path are read by
     * their positions in proj, while duration is looked up by name.
     */
    private List<SongItem> loadSongs() {
        ContentResolver songResolver = getContentResolver();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] proj = new String[]{BaseColumns._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION};
        String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
        Cursor songCursor = songResolver.query(songUri, proj, selection, null, null);
        List<SongItem> songlist = new ArrayList<SongItem>();
        while (songCursor.moveToNext()) {
            try {
                SongItem song = new SongItem();
                song.artist = songCursor.getString(1);
                song.title = songCursor.getString(2);
                song.path = songCursor.getString(3);
                // A null or non-numeric duration makes parseInt throw, which is caught below, so
                // only that row is dropped and the loop goes on to the next one.
                song.durationMs = songCursor.getString(songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                long total = Integer.parseInt(song.durationMs);
                // For a total of 3,725,000 ms, hours is 1, minutes is 62 % 60 = 2 and seconds is
                // 5000 / 1000 = 5, giving "01:02:05".
                long hours = total / 3600000;
                long minutes = total / 60000 % 60;

                long second = total % 60000 / 1000;
                song.duration = String.format("%02d:%02d:%02d", hours, minutes, second);
                songlist.add(song);
            } catch (NoSuchMethodError | IllegalStateException | SecurityException | OutOfMemoryError | NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed only after every row has been read, because each row's exceptions
        // are caught inside the loop.
        songCursor.close();

        return songlist;
    }

    /**
     * Reads the SongItem from the row view's tag, not from the position, so each row view must
     * carry its item as its tag. The value sent under "song_uri" is the DATA path, not a content
     * URI.
     */
    AdapterView.OnItemClickListener songClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                SongItem item = (SongItem) view.getTag();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("song_uri", item.path);
                setResult(RESULT_OK, returnIntent);
                finish();
            } catch (OutOfMemoryError | RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, and the event is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (item.getItemId() == R.id.share_app) {
            // Clears the static app-open ad flag and ad before another app is launched.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            // The share message is the shareTextPrefix followed directly by the store URL.
            String applicationName = SharedState.shareTextPrefix;
            String shareBody = SharedState.playStoreUrl;

            // The two parts are joined with no separator, so any spacing must already be in
            // shareTextPrefix.
            String shareMessage = applicationName + shareBody;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(sendIntent);
        }

        else if (item.getItemId() == R.id.rate_us) {
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            // If no installed app can open the store URL, a toast is shown and the activity stays
            // open.
            Uri uri = Uri.parse(SharedState.playStoreUrl);
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }

        // The share and rate branches do not return true here, so they also pass the item on to
        // the superclass.
        return super.onOptionsItemSelected(item);
    }
}
