/*
 * Tests the tutorial built on the AppIntro library: slides come from IntroActivity.getSlides(),
 * and each slide's WebView names its page through its last loaded URL. The library's skip and done
 * buttons either start MapActivity and finish, or, when the intent has a "from" extra, only
 * finish. The language set through LocaleManager selects the "-ru" variant of the pages.
 */
package com.melrimex.mvp.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melrimex.mvp.locale.LocaleManager;
import com.melrimex.mvp.ui.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tutorial: four WebView slides with the pages of the app's language; Done and Skip go to
 * the map, or only close the tutorial when it was opened "from" somewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Casts the slide's view to WebView and returns the URL its shadow last loaded.
     */
    private static String pageUrl(IntroActivity activity, int index) {
        return shadowOf((WebView) activity.getSlides().get(index).getView()).getLastLoadedUrl();
    }

    @Test
    public void fourSlidesAndDoneOrSkipOpenTheMap() {
        IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
        assertEquals(4, activity.getSlides().size());
        assertEquals("file:///android_asset/intro/intro1.html", pageUrl(activity, 0));

        // The skip and done ids come from the AppIntro library's R class, not the app's.
        activity.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The tutorial must also finish, so going back does not return to it.
        assertTrue(activity.isFinishing());

        // Done is checked on a fresh activity because the first one is already finishing after
        // Skip.
        IntroActivity done = Robolectric.setupActivity(IntroActivity.class);
        done.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedFromTheMenuInRussianOnlyCloses() {
        LocaleManager.setLanguage(RuntimeEnvironment.getApplication(), "ru");
        // The map's drawer sends "from" as "menu" when it opens the tutorial.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("from", "menu");
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/intro/intro1-ru.html", pageUrl(activity, 0));

        activity.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        // Null means no activity was started: the tutorial only closes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
