/*
 * Shows a four-slide guide in a ViewPager2 filled from GuideMainItem entries, reusing the
 * activity_guide layout, with an indicator image, a next button that becomes done on the final
 * slide, and a banner ad when allowed. onCreate builds the items and GuideMainAdapter and binds
 * the button to onNextClick. When AdVisibility says no ads, it hides the shimmer and stops;
 * otherwise it creates and loads the banner. The page-change callback is active only between
 * onResume and onPause. Finishing the last slide opens Home_Play_Activity, and back exits the
 * whole task.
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

public class Guide_Main_Activity extends BaseActivity {

    ViewPager2 viewPager;
    AppCompatImageView indicator;
    TextView nextButton;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Immutable slide model holding three resource ids: the picture, the title string and the
     * description string passed to GuideMainAdapter.
     */
    public static class GuideMainItem {
        private final int imageRes;
        private final int titleRes;
        private final int descriptionRes;

        public GuideMainItem(int imageRes, int titleRes, int descriptionRes) {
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
     * Stored in a field so the exact instance registered in onResume can be removed in onPause.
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

            // Only positions 0, 1 and 2 have their own indicator image. Position 3, or anything
            // higher, shows the fourth.
            indicator.setImageResource(
                    position == 0 ? R.drawable.indicator_guide_1 :
                            position == 1 ? R.drawable.indicator_guide_2 :
                                    position == 2 ? R.drawable.indicator_guide_3 :
                                            R.drawable.indicator_guide_4
            );

            // Switches the label to done at index 3, the last of the four slides, and back to next
            // on any earlier slide.
            nextButton.setText(position == 3 ? R.string.done : R.string.next);
        }
    };
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Returns an anchored adaptive banner size for the screen width in dp, truncated to an int;
     * for example, 1440 px at density 3.5 gives 411 dp. If reading the display throws, 0 is passed
     * on.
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
     * Removes the shimmer placeholder when the request is sent rather than when the ad loads.
     * adView must already be created and added to the container by onCreate.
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
     * finishAffinity after the default back handling closes all activities in this task, so back
     * here leaves the app instead of going to a previous screen.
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

        ArrayList<GuideMainItem> items = new ArrayList<>();
        viewPager = findViewById(R.id.guide_pager);
        indicator = findViewById(R.id.indicator);
        nextButton = findViewById(R.id.next_done);
        shimmerLayout = findViewById(R.id.shimmerEffect);

        items.add(new GuideMainItem(R.drawable.guide_1_img, R.string.play_song_with_dj_mixer, R.string.g1));
        items.add(new GuideMainItem(R.drawable.guide_2_img, R.string.play_song_with_dj_mixer1, R.string.g2));
        items.add(new GuideMainItem(R.drawable.guide_3_img, R.string.play_song_with_dj_mixer2, R.string.g3));
        items.add(new GuideMainItem(R.drawable.guide_4_img,  R.string.play_song_with_dj_mixer3, R.string.g4));

        GuideMainAdapter adapter = new GuideMainAdapter(items);
        viewPager.setAdapter(adapter);

        nextButton.setOnClickListener(view -> onNextClick(items, view));

        shimmerLayout = findViewById(R.id.shimmerEffect);
        // With ads off the shimmer is hidden and no banner is built or requested.
        if (!AdVisibility.shouldShowAds(this)) {
            shimmerLayout.setVisibility(View.GONE);
            return;
        }

        // Creates the banner in code with the banner ad unit id and adds it to the container
        // before loadBannerAd sizes and requests it. Errors are printed, so the guide keeps
        // working without an ad.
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
        // Matches the registration in onResume, so indicator and label updates happen only while
        // this screen is in front.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.registerOnPageChangeCallback(pageChangeListener);
    }

    /**
     * The list is used only to cap the next index, while the final-slide test uses the fixed value
     * 3. From slide 2 the pager animates to min(3, 3) = 3. At slide 3 Home_Play_Activity starts,
     * and this activity is not finished.
     */
    public void onNextClick(List list, View view) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 3) { // Last slide
            Intent intent = new Intent(this, Home_Play_Activity.class);
            startActivity(intent);
        } else {
            viewPager.setCurrentItem(Math.min(currentItem + 1, list.size() - 1), true);
        }
    }
}
