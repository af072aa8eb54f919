/*
 * Robolectric tests for the path from splash through language choice and the guides to home. They
 * also cover back on those screens, the banner while offline, the saved language's locale and
 * direction, home's buttons, the app-open ad's lifecycle and the custom font view. setUp clears
 * BaseActivity.selectedLanguageCode, a static that would otherwise carry over between tests.
 * next() launches whatever the previous screen started and fails with a message when nothing was
 * started.
 */
package com.evtavia.classicalrealtabla;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evtavia.classicalrealtabla.drumset.DrumSetActivity;
import com.evtavia.classicalrealtabla.pianokeyyboard.Piano_Keyboard_Activity;
import com.evtavia.classicalrealtabla.xylophone.Xylophone_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run, language, guides, home, the app-open ad and the font. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        BaseActivity.selectedLanguageCode = null;
    }

    private Activity next(Activity from) throws Exception {
        // Each read consumes the started intent, so successive calls walk the starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        return Host.launch(intent).get();
    }

    private SharedPreferences prefs() {
        // The prefs file in which the language screen stores FIRST_TIME and LNG_CODE.
        return app.getSharedPreferences("language_pref", Activity.MODE_PRIVATE);
    }

    private static void tapRow(RecyclerView list, int position) {
        // Scrolling first makes sure the row is bound. Without a bound holder, the lookup for a
        // far-down row returns null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks next until the guide leaves its last page; returns the screen it opens. */
    private Activity throughGuide(Activity guide) throws Exception {
        ViewPager2 pager = guide.findViewById(R.id.guide_pager);
        TextView next = guide.findViewById(R.id.next_done);
        // Three taps move from page 0 to page 3, the last of four pages; the fourth tap leaves the
        // guide.
        for (int page = 0; page < 3; page++) {
            next.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, pager.getCurrentItem());
        next.performClick();
        return next(guide);
    }

    @Test
    public void firstRunGoesThroughLanguageAndGuideToHome() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // pendingCount is 0 on a first run, while the later-run test expects 1.
        assertEquals(0, Splash_Activity.pendingCount);
        Activity language = next(splash);
        assertTrue(language instanceof Activity_Choose_Language);
        // The splash marks the start with FROM_Splash under FROM_LanguageActivity, and the screen
        // then hides its back button.
        assertEquals("FROM_Splash", language.getIntent().getStringExtra("FROM_LanguageActivity"));
        assertEquals(View.GONE, language.findViewById(R.id.back).getVisibility());

        RecyclerView list = language.findViewById(R.id.lang_recycler);
        // There are 28 language rows, and row 11 carries the code it.
        assertEquals(28, list.getAdapter().getItemCount());
        tapRow(list, 11);
        assertEquals("it", BaseActivity.selectedLanguageCode);
        assertTrue(list.findViewHolderForAdapterPosition(11).itemView.isSelected());
        language.findViewById(R.id.done).performClick();
        // Done writes FIRST_TIME false and the chosen code, then finishes the screen.
        assertFalse(prefs().getBoolean("FIRST_TIME", true));
        assertEquals("it", prefs().getString("LNG_CODE", null));
        assertTrue(language.isFinishing());

        Activity guide = next(language);
        assertTrue(guide instanceof Guide_Activity);
        // The first guide's last page leads back to the language screen without the extra, and
        // from there done goes home.
        Activity languageAgain = throughGuide(guide);
        assertTrue(languageAgain instanceof Activity_Choose_Language);
        assertNull(languageAgain.getIntent().getStringExtra("FROM_LanguageActivity"));
        languageAgain.findViewById(R.id.done).performClick();
        Activity home = next(languageAgain);
        assertTrue(home instanceof Home_Play_Activity);

        // opened from home, the language screen has its back button, and it goes home
        home.findViewById(R.id.btn_language).performClick();
        Activity languageFromHome = next(home);
        assertEquals(View.VISIBLE, languageFromHome.findViewById(R.id.back).getVisibility());
        languageFromHome.findViewById(R.id.back).performClick();
        assertTrue(next(languageFromHome) instanceof Home_Play_Activity);
    }

    @Test
    public void laterRunGoesThroughGuideToHome() throws Exception {
        // commit writes synchronously, so the values are in place before the splash is built.
        prefs().edit().putBoolean("FIRST_TIME", false).putString("LNG_CODE", "en").commit();
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertEquals(1, Splash_Activity.pendingCount);
        Activity guide = next(splash);
        // A later run skips the language screen; Guide_Main_Activity's last page leads straight
        // home.
        assertTrue(guide instanceof Guide_Main_Activity);
        assertTrue(throughGuide(guide) instanceof Home_Play_Activity);
    }

    @Test
    public void guidePagesShowTheirItemsAndFollowTheIndicator() {
        Activity guide = Robolectric.buildActivity(Guide_Activity.class).setup().get();
        ViewPager2 pager = guide.findViewById(R.id.guide_pager);
        TextView next = guide.findViewById(R.id.next_done);
        assertEquals(4, pager.getAdapter().getItemCount());
        assertTrue(Host.texts(pager).contains(guide.getString(R.string.play_song_with_dj_mixer)));
        assertEquals("Next", next.getText().toString());
        // Jumps to the last page without a smooth scroll, then idles so the pager settles before
        // the label and indicator are read.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Done", next.getText().toString());
        // Page index 3 pairs with indicator_guide_4.
        assertEquals(R.drawable.indicator_guide_4,
                shadowOf(((android.widget.ImageView) guide.findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backClosesTheAppOnTheSplashPathAndGoesHomeOtherwise() throws Exception {
        Intent fromSplash = new Intent(app, Activity_Choose_Language.class).putExtra("FROM_LanguageActivity", "FROM_Splash");
        Activity language = Robolectric.buildActivity(Activity_Choose_Language.class, fromSplash).setup().get();
        // On the splash path, back finishes the screen without starting anything.
        language.onBackPressed();
        assertTrue(language.isFinishing());
        assertNull(shadowOf(language).getNextStartedActivity());

        // Set to 1, as on a later run, before building the screen without the extra, which then
        // shows back and goes home.
        Splash_Activity.pendingCount = 1;
        Activity fromHome = Robolectric.buildActivity(Activity_Choose_Language.class).setup().get();
        assertEquals(View.VISIBLE, fromHome.findViewById(R.id.back).getVisibility());
        fromHome.findViewById(R.id.back).performClick();
        assertTrue(next(fromHome) instanceof Home_Play_Activity);

        Activity guide = Robolectric.buildActivity(Guide_Main_Activity.class).setup().get();
        // Back on the main guide finishes it.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void bannerIsHiddenWhileOffline() {
        Activity online = Robolectric.buildActivity(Activity_Choose_Language.class).setup().get();
        assertEquals(View.VISIBLE, online.findViewById(R.id.mainbanners).getVisibility());
        // With no active network, screens built after this see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(Activity_Choose_Language.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.mainbanners).getVisibility());
        // the guides build and ask for no banner then
        for (Activity guide : new Activity[]{Robolectric.buildActivity(Guide_Main_Activity.class).setup().get(),
                Robolectric.buildActivity(Guide_Activity.class).setup().get()}) {
            // An empty container means no ad view was added.
            assertEquals(0, ((ViewGroup) guide.findViewById(R.id.ad_view_container)).getChildCount());
        }
    }

    @Test
    public void savedLanguageSetsTheLocaleAndDirectionOfEveryScreen() {
        // ar is written right to left, so the saved code must switch both the locale and the
        // layout direction.
        prefs().edit().putString("LNG_CODE", "ar").commit();
        Activity home = Robolectric.buildActivity(Home_Play_Activity.class).setup().get();
        assertEquals("ar", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void homeOpensEachScreen() throws Exception {
        Activity home = Robolectric.buildActivity(Home_Play_Activity.class).setup().get();
        int[] buttons = {R.id.btn_tabla, R.id.btn_piano, R.id.btn_drum, R.id.btn_xylophone, R.id.btn_recordings, R.id.btn_language};
        Class<?>[] screens = {Main_Activity.class, Piano_Keyboard_Activity.class, DrumSetActivity.class,
                Xylophone_Activity.class, My_Recording_Fragment_Activity.class, Activity_Choose_Language.class};
        // Set to 3 first, to prove that a button in the loop resets it to 0.
        AppConfig.selectedInstrument = 3;
        // buttons and screens are parallel arrays: button i must start screen i.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(0, AppConfig.selectedInstrument);
    }

    @Test
    public void appOpenAdLoadsAndShowsWhenTheAppComesToTheForeground() {
        Robolectric.buildActivity(Home_Play_Activity.class).setup();
        // The process lifecycle is a LifecycleRegistry here, so events can be fired directly to
        // fake the app going to the background and back.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Clearing the cached ad makes the coming start load a new one.
        AppOpenManager.appOpenAd = null;
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        Object loaded = AppOpenManager.appOpenAd;
        assertNotNull(loaded);
        assertTrue(AppOpenManager.isAdAvailable());
        // Resume is what shows the ad; afterwards a different ad object has taken the old one's
        // place.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // shown, then dismissed: the next one is loaded in its place
        assertFalse(AppOpenManager.isShowingAd);
        assertNotNull(AppOpenManager.appOpenAd);
        assertNotSame(loaded, AppOpenManager.appOpenAd);
        // Backdating the load time by 4·60·60·1000 = 14,400,000 ms makes isAdAvailable report the
        // ad as too old.
        AppOpenManager.loadTime -= 4 * 60 * 60 * 1000L;
        assertFalse(AppOpenManager.isAdAvailable());
    }

    @Test
    public void metaFontShowsTheFontAsset() {
        Activity guide = Robolectric.buildActivity(Guide_Activity.class).setup().get();
        TextView title = guide.findViewById(R.id.guide_title);
        assertTrue(title instanceof MetaFont);
        // A typeface other than the default shows that the font asset was applied.
        assertTrue(title.getTypeface() != null && title.getTypeface() != Typeface.DEFAULT);
    }
}
