/*
 * Lets the user pick an app language from a fixed list of 28 entries shown in a RecyclerView,
 * saves the choice, and moves on to the next screen, with an adaptive banner ad at the bottom.
 * onCreate builds the LanguageItem list, wires the back and done buttons, gives the list to
 * LanguageAdapter, then sets up the banner. Pressing done calls saveLanguageAndContinue, which
 * writes the code held in BaseActivity.selectedLanguageCode to the "language_pref" preferences.
 * The intent extra "FROM_LanguageActivity" decides where done leads and what back does:
 * "FROM_Splash" is the first-launch path, and any other value, or no extra at all, takes the
 * in-app path.
 */
package com.evtavia.classicalrealtabla;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import util.ActivitySetup;
import util.AdVisibility;

public class Activity_Choose_Language extends BaseActivity {

    ImageView backButton;
    AppCompatImageView doneButton;
    RecyclerView languageRecycler;

    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Returns an anchored adaptive banner size whose width is the screen width in
     * density-independent pixels, truncated to an int; for example, 1080 px at density 2.75 gives
     * 392.7, so 392 dp is used. If reading the display throws, adWidth stays 0 and that value is
     * still passed to AdSize.
     */
    private AdSize createAdSize() {
        int adWidth = 0;

        try {
            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Sizes and requests a banner into adView, so onCreate must create adView and attach it before
     * calling this. Any failure, including running out of memory, is only printed, so the screen
     * still works without an ad.
     */
    private void loadBannerAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = createAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Immutable row model for the language list: a drawable resource id for the flag, the label
     * shown to the user, and the language code saved when that row is chosen.
     */
    public static class LanguageItem {
        private final int iconRes;
        private final String name;
        private final String code;

        public LanguageItem(int iconRes, String name, String code) {
            this.iconRes = iconRes;
            this.name = name;
            this.code = code;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }


    /**
     * Bound to the done button in onCreate, and the View argument is not used. The preferences are
     * written with apply, so the screen change does not wait for the write to reach disk.
     */
    public void saveLanguageAndContinue(View view) {
        SharedPreferences prefs = getSharedPreferences("language_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Save that we've shown the lang screen
        editor.putBoolean("FIRST_TIME", false);
        // Stores whatever code BaseActivity.selectedLanguageCode holds at the moment done is
        // pressed, so that value must already be set when the user taps done.
        editor.putString("LNG_CODE", BaseActivity.selectedLanguageCode);

        editor.apply();

        // Navigate to next screen
        String source = getIntent().getStringExtra("FROM_LanguageActivity");
        Intent intent;
        // The first launch from the splash continues to the guide. Every other source goes to
        // Home_Play_Activity. The finish call below removes this screen, so pressing back on the
        // next screen does not return here.
        if ("FROM_Splash".equals(source)) {
            intent = new Intent(Activity_Choose_Language.this, Guide_Activity.class);
        } else {
            intent = new Intent(Activity_Choose_Language.this, Home_Play_Activity.class);
        }
        startActivity(intent);
        finish();
    }


    /**
     * On the splash path, back closes the whole task with finishAffinity. Otherwise
     * Home_Play_Activity is started after the default back handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        String source = getIntent().getStringExtra("FROM_LanguageActivity");
        if ("FROM_Splash".equals(source)) {
            finishAffinity();
        } else {
            Intent intent = new Intent(Activity_Choose_Language.this, Home_Play_Activity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        ArrayList<LanguageItem> languageArrayList = new ArrayList<>();
        ActivitySetup.prepare(this);


        languageArrayList.add(new LanguageItem(R.drawable.ic_eng, "English (Default)" , "en"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_hindi, "Hindi (हिंदी)" , "hi"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_arbic, "Arabic (عربي)" , "ar"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_bangla, "Bangla (বাংলা)" , "bd"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_bulgaria, "Bulgaria (България)" , "bg"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_czech, "Czech (čeština)" , "cs"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_germany, "German (Deutsch)" , "de"));
        languageArrayList.add(new LanguageItem(R.drawable.flag_el, "Greek (ελληνικά)" , "el"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_spanish, "Spanish (Español)" , "es"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_french, "French (Français)" , "fr"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_indonesian, "Indonesian (bahasa Indonesia)" , "in"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_italian, "Italian (Italiana)" , "it"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_japan, "Japanese (日本)" , "ja"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_koria, "Korean (한국인)" , "ko"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_norve, "Norve (norwegian)" , "nb"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_punjabi, "Punjabi (ਪੰਜਾਬੀ)" , "pa"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_polish, "Poland  (Polska)" , "pl"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_pashto, "Pashto (پښتو)" , "ps"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_portugal, "Portuguese (Português)" , "pt"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_russian, "Russian (Русский)" , "ru"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_swedish, "Swedish (Default)" , "sv"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_vietnam, "Vietnamese (Tiếng Việt)" , "vi"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_china, "Chinese (中国人)" , "zh"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_turkey, "Turkish (Türkçe)" , "tr"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_thai, "Thai (แบบไทย)" , "th"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_flag_dutch, "Dutch (Nederlands)" , "nl"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_malasiya, "Malaysian (Malaysia)" , "ms"));
        languageArrayList.add(new LanguageItem(R.drawable.ic_ukrain, "Ukraine (Україна)" , "uk"));


        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.done);
        languageRecycler = findViewById(R.id.lang_recycler);

        // The back arrow is made visible only when Splash_Activity.pendingCount is exactly 1. In
        // every other case it keeps the visibility given in the layout.
        if (Splash_Activity.pendingCount == 1) {
            backButton.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the on-screen arrow through onBackPressed, so it follows the same
                // source-dependent handling as the system back key.
                onBackPressed();
            }
        });

        LanguageAdapter languageAdapter = new LanguageAdapter(languageArrayList);
        languageRecycler.setHasFixedSize(true);
        languageRecycler.setAdapter(languageAdapter);

        // Set done button listener
        doneButton.setOnClickListener(this::saveLanguageAndContinue);

        RelativeLayout mainbanners = findViewById(R.id.mainbanners);
        // When ads are off, only the banner area is hidden. The AdView below is still created and
        // still requested.
        if (!AdVisibility.shouldShowAds(this)) {
            mainbanners.setVisibility(View.GONE);
        }

        // Creates the banner in code with the banner ad unit id from resources and adds it to the
        // container before loadBannerAd sizes and loads this same adView. Failures are printed and
        // the screen carries on.
        try {
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_id_banner));
            adContainer.addView(adView);
            loadBannerAd();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }
}
