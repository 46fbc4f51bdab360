/*
 * Checks the screens that show bundled HTML: each activity is opened with Robolectric, its
 * WebView's last loaded URL is read from the shadow, and the asset behind that URL is read back
 * from the app's assets to check its content. The language test sets LocaleManager's language
 * before opening each screen and expects the language-suffixed page. The about test also fires the
 * WebViewClient's page-finished callback to capture the script that writes the version.
 */
package com.melrimex.mvp.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrimex.mvp.R;
import com.melrimex.mvp.locale.LocaleManager;
import com.melrimex.mvp.ui.faq.FaqActivity;
import com.melrimex.mvp.ui.pinfo.PinfoActivity;
import com.melrimex.mvp.ui.privacy.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/**
 * Info, FAQ, privacy and pinfo: each shows its bundled page in the app's language; the
 * about page gets the installed version.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledPagesTest {

    /**
     * Creates, starts and resumes a new instance of the screen on each call and returns its
     * WebView.
     */
    private static WebView webView(Class<? extends Activity> screen) {
        return Robolectric.setupActivity(screen).findViewById(R.id.webView);
    }

    private static String asset(String url) throws Exception {
        String path = url.substring("file:///android_asset/".length());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void aboutPageShowsTheInstalledVersion() throws Exception {
        WebView about = webView(InfoActivity.class);
        String url = shadowOf(about).getLastLoadedUrl();
        assertEquals("file:///android_asset/about.html", url);
        assertTrue(asset(url).contains("id=\"version\""));

        WebViewClient client = shadowOf(about).getWebViewClient();
        // Loading alone runs no page script here; calling onPageFinished by hand is what triggers
        // the version injection checked next.
        client.onPageFinished(about, url);
        assertTrue(shadowOf(about).getLastEvaluatedJavascript().contains("el.innerHTML = '1.0'"));
    }

    @Test
    public void pagesFollowTheAppLanguage() throws Exception {
        assertEquals("file:///android_asset/faq.html", shadowOf(webView(FaqActivity.class)).getLastLoadedUrl());
        assertEquals("file:///android_asset/privacy.html", shadowOf(webView(PrivacyActivity.class)).getLastLoadedUrl());
        // Before this loop the pages have no suffix; afterwards each screen must load the "-es" or
        // "-ru" page, and that file must carry the matching lang attribute.
        for (String lang : new String[] {"es", "ru"}) {
            LocaleManager.setLanguage(RuntimeEnvironment.getApplication(), lang);
            for (Class<? extends Activity> screen : List.of(InfoActivity.class, FaqActivity.class, PinfoActivity.class)) {
                String url = shadowOf(webView(screen)).getLastLoadedUrl();
                assertTrue(url, url.endsWith("-" + lang + ".html"));
                assertTrue(asset(url).contains("lang=\"" + lang + "\""));
            }
        }
    }
}
