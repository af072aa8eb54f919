/*
 * Shows the user's recordings in four tabs, one per instrument, by swapping a fragment into a
 * single container and coloring the active tab's text. The starting tab comes from the shared
 * static AppConfig.selectedInstrument. onBackPressed reads the same value to pick which instrument
 * screen to open when leaving. onCreate builds the four fragments once and wires the tab buttons,
 * then creates an AdView, adds it to its container and loads an adaptive banner sized to the
 * screen width. The options menu handles up navigation, sharing the app and opening the store
 * link.
 */
package com.evtavia.classicalrealtabla;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evtavia.classicalrealtabla.drumset.DrumSetActivity;
import com.evtavia.classicalrealtabla.pianokeyyboard.Piano_Keyboard_Activity;
import com.evtavia.classicalrealtabla.xylophone.Xylophone_Activity;

import config.AppConfig;

public class My_Recording_Fragment_Activity extends BaseActivity {
    /**
     * Created in onCreate with the application context and added to adContainer before
     * loadBannerAd sets its size and requests an ad.
     */
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Converts the display width from pixels to density-independent units and asks the ads SDK for
     * an anchored adaptive banner size for the current orientation at that width; for example 1080
     * px at density 3.0 gives 360.
     */
    private AdSize getAdaptiveBannerSize() {
        // Determine the screen width to use for the ad banner.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // The cast truncates, so a fractional width such as 411.4 becomes 411.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    /**
     * Must run after adView has its ad unit id; the size is set on the view before loadAd because
     * the SDK needs both before it can load.
     */
    private void loadBannerAd() {
        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getAdaptiveBannerSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    /**
     * Runs the inherited back handling first, then opens the screen matching
     * AppConfig.selectedInstrument: 1 Main_Activity, 2 piano, 3 drum set, 4 xylophone, and any
     * other value, including 0, Home_Play_Activity with a scene transition. Errors, including
     * OutOfMemoryError, are printed and swallowed so back navigation does not crash.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            if (AppConfig.selectedInstrument == 1) {
                Intent intent = new Intent(getApplicationContext(), Main_Activity.class);
                startActivity(intent);
            }
            else if (AppConfig.selectedInstrument == 2) {
                Intent intent = new Intent(getApplicationContext(), Piano_Keyboard_Activity.class);
                startActivity(intent);
            }
            else if (AppConfig.selectedInstrument == 3) {
                Intent intent = new Intent(getApplicationContext(), DrumSetActivity.class);
                startActivity(intent);
            }
            else if (AppConfig.selectedInstrument == 4) {
                Intent intent = new Intent(getApplicationContext(), Xylophone_Activity.class);
                startActivity(intent);
            }
            else {
            Intent intent = new Intent(getApplicationContext(), Home_Play_Activity.class);
                // The scene transition is built from this activity and used only on the fallback
                // path.
                ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation(My_Recording_Fragment_Activity.this);

                startActivity(intent, options.toBundle());
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Kept as fields so every click listener can recolor all four tabs, not just the one clicked.
     */
    Button tab1Button, tab2Button, tab3Button, tab4Button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        // Each fragment is created once here and captured by the listeners below, so switching
        // tabs reuses the same instance rather than building a new one.
        final Fragment tablaFragment = new TablaRecordsFragment();
        final Fragment pianoFragment = new RecordingPianoFragment();
        final Fragment drumFragment = new RecordingsFragment();
        final Fragment xylophoneFragment = new RecordingsFragment2();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setCustomView(null);
        // Shows the up arrow; a press on it arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tab1Button = findViewById(R.id.fragment1);
        tab2Button = findViewById(R.id.fragment2);
        tab3Button = findViewById(R.id.fragment3);
        tab4Button = findViewById(R.id.fragment4);

        // Opens on the tab for the current instrument: the active tab gets #F2C02E text and the
        // rest get white. A value outside 0 to 4 commits no fragment, so the container stays empty
        // until a tab is pressed.
        if (AppConfig.selectedInstrument == 1) {
            tab1Button.setTextColor(Color.parseColor("#F2C02E"));
            tab2Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab3Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab4Button.setTextColor(Color.parseColor("#FFFFFF"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout, tablaFragment);
            transaction.commit();
        }
        else if (AppConfig.selectedInstrument == 2) {
            tab1Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab2Button.setTextColor(Color.parseColor("#F2C02E"));
            tab3Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab4Button.setTextColor(Color.parseColor("#FFFFFF"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout, pianoFragment);
            transaction.commit();
        }
        else if (AppConfig.selectedInstrument == 3) {
            tab1Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab2Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab3Button.setTextColor(Color.parseColor("#F2C02E"));
            tab4Button.setTextColor(Color.parseColor("#FFFFFF"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout, drumFragment);
            transaction.commit();
        }
        else if (AppConfig.selectedInstrument == 4) {
            tab1Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab2Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab3Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab4Button.setTextColor(Color.parseColor("#F2C02E"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout, xylophoneFragment);
            transaction.commit();
        } else if (AppConfig.selectedInstrument == 0) {
            tab1Button.setTextColor(Color.parseColor("#F2C02E"));
            tab2Button.setTextColor(Color.parseColor("#FFFFFF"));
            tab3Button.setTextColor(Color.parseColor("#FFFFFF"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout, tablaFragment);
            transaction.commit();
        }
        // Each listener replaces whatever fragment is in R.id.layout and recolors the tabs. None
        // changes AppConfig.selectedInstrument, so back navigation still follows the value the
        // screen opened with.
        findViewById(R.id.fragment1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.layout, tablaFragment);
                transaction.commit();
                tab1Button.setTextColor(Color.parseColor("#F2C02E"));
                tab2Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab3Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab4Button.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });

        findViewById(R.id.fragment2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab1Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab2Button.setTextColor(Color.parseColor("#F2C02E"));
                tab3Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab4Button.setTextColor(Color.parseColor("#FFFFFF"));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.layout, pianoFragment);
                transaction.commit();
            }
        });

        findViewById(R.id.fragment3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.layout, drumFragment);
                transaction.commit();
                tab1Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab2Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab3Button.setTextColor(Color.parseColor("#F2C02E"));
                tab4Button.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });
        findViewById(R.id.fragment4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.layout, xylophoneFragment);
                transaction.commit();
                tab1Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab2Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab3Button.setTextColor(Color.parseColor("#FFFFFF"));
                tab4Button.setTextColor(Color.parseColor("#F2C02E"));
            }
        });

        /** Loading Banner Ad **/
        adContainer = findViewById(R.id.ad_view_container);
        // The view gets the application context rather than the activity; its ad unit id must be
        // set before loadBannerAd calls loadAd.
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.ad_id_banner));
        adContainer.addView(adView);

        /** Showing Banner ad**/
        loadBannerAd();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the menu_main items appear in the toolbar set as the action bar in
        // onCreate.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow reuses onBackPressed, so it also opens the instrument screen chosen there;
        // any exception is printed and the event is still reported as handled.
        if (item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (id == R.id.share_app) {
        /*** Setting false for AppOpen ads ****/
            AppOpenManager.isShowingAd = false;
            // Resets AppOpenManager's shared static state, its showing flag and cached ad, before
            // handing off to another app.
            AppOpenManager.appOpenAd = null;
            final String appName = AppConfig.appName;
            final String playStoreUrl = AppConfig.playStoreUrl;
            // Name and URL are joined with no separator, so AppConfig.appName must carry any
            // spacing wanted between them.
            String shareBody = appName + playStoreUrl;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // Sends the text with ACTION_SEND and no chooser, so the system picks the receiving
            // app or asks the user.
            startActivity(sharingIntent);
        } else if (id == R.id.rate_us) {
            /*** Setting false for AppOpen ads ****/
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;

            final String playstoreUrl = AppConfig.playStoreUrl;
            // Parses the store URL for an ACTION_VIEW intent; if no app can handle it, a long
            // toast is shown instead of crashing.
            Uri uri = Uri.parse(playstoreUrl);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }

        // Share and rate fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

}
