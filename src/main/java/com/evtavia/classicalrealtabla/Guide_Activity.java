/*
 * Runs a four-slide introduction in a ViewPager2 built from GuideItem entries, with a page
 * indicator image, a next button that becomes done on the last slide, and an optional banner ad.
 * onCreate fills the items and adapter, binds the button to onNextClick and, only when
 * AdVisibility allows ads, builds and loads the banner. The page-change callback is attached in
 * onResume and detached in onPause, so the indicator and button text update only while the screen
 * is in front. Done on the last slide opens the language chooser, and back leaves the app's task.
 */
package com.evtavia.classicalrealtabla;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import util.AdVisibility;

public class Guide_Activity extends BaseActivity {

    ViewPager2 viewPager;
    AppCompatImageView indicator;
    TextView nextButton;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Immutable slide model holding three resource ids: the picture, the title string and the
     * description string.
     */
    public static class GuideItem {
        private final int imageRes;
        private final int titleRes;
        private final int descriptionRes;

        public GuideItem(int imageRes, int titleRes, int descriptionRes) {
            this.imageRes = imageRes;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
        }

        public int getDescriptionRes() {
            return descriptionRes;
        }

        public int getImageRes() {
            return imageRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Kept in a field so that onPause can unregister the same instance that onResume registered.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) { super.onPageScrollStateChanged(state); }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            // Positions 0 to 2 each get their own indicator image. Any other position falls
            // through to the fourth.
            indicator.setImageResource(
                    position == 0 ? R.drawable.indicator_guide_1 :
                            position == 1 ? R.drawable.indicator_guide_2 :
                                    position == 2 ? R.drawable.indicator_guide_3 :
                                            R.drawable.indicator_guide_4
            );

            // The label reads done only at position 3, the index of the last of the four slides.
            nextButton.setText(position == 3 ? R.string.done : R.string.next);
        }
    };
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Converts the screen width to dp for the anchored adaptive banner; for example, 720 px at
     * density 2.0 gives 360 dp. If reading the display throws, the width passed on stays 0.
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
     * Hides the shimmer placeholder as soon as the request is made, before any ad arrives.
     * onCreate must create and attach adView before this runs.
     */
    private void loadBannerAd() {
        try {

            shimmerLayout.setVisibility(View.GONE);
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
     * Calls finishAffinity after the default back handling, which closes every activity in this
     * task, so back from the guide exits rather than returning to earlier screens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ArrayList<GuideItem> items = new ArrayList<>();
        viewPager = findViewById(R.id.guide_pager);
        indicator = findViewById(R.id.indicator);
        nextButton = findViewById(R.id.next_done);
        shimmerLayout = findViewById(R.id.shimmerEffect);

        items.add(new GuideItem(R.drawable.guide_1_img, R.string.play_song_with_dj_mixer, R.string.g1));
        items.add(new GuideItem(R.drawable.guide_2_img, R.string.play_song_with_dj_mixer1, R.string.g2));
        items.add(new GuideItem(R.drawable.guide_3_img, R.string.play_song_with_dj_mixer2, R.string.g3));
        items.add(new GuideItem(R.drawable.guide_4_img, R.string.play_song_with_dj_mixer3, R.string.g4));

        GuideAdapter adapter = new GuideAdapter(items);
        viewPager.setAdapter(adapter);

        nextButton.setOnClickListener(view -> onNextClick(items, view));

        shimmerLayout = findViewById(R.id.shimmerEffect);
        // With ads off the shimmer is hidden and no banner is built or requested.
        if (!AdVisibility.shouldShowAds(this)) {
            shimmerLayout.setVisibility(View.GONE);
            return;
        }

        // Builds the banner with the banner ad unit id and attaches it before loadBannerAd sizes
        // and requests it. Exceptions are printed, so the guide still works without an ad.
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

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the callback is attached only while the
        // activity is in the foreground.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.registerOnPageChangeCallback(pageChangeListener);
    }

    /**
     * The list only sets the upper bound for the step, while the last-slide check uses the fixed
     * index 3. From slide 1 the pager moves to 2 with animation, and min caps the target at
     * list.size() - 1, which is 3 for four items. At slide 3 the language chooser starts without
     * this activity being finished.
     */
    public void onNextClick(List list, View view) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 3) { // Last slide
            Intent intent = new Intent(this, Activity_Choose_Language.class);
            startActivity(intent);
        } else {
            viewPager.setCurrentItem(Math.min(currentItem + 1, list.size() - 1), true);
        }
    }
}
