/*
 * Runs a four-slide onboarding flow on the AppIntro base class, each slide a PageFragment that
 * shows a local HTML page in the device's language. The "from" extra decides where Done and Skip
 * lead: without it the map screen is started, with it the activity just closes.
 */
package com.melrimex.mvp.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melrimex.mvp.R;
import com.melrimex.mvp.locale.LocaleManager;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.WebViewLinkClient;
import com.github.paolorotolo.appintro.AppIntro;

import java.util.Objects;

public class IntroActivity extends AppIntro {

    /**
     * Value of the "from" extra; null when the intent has no extras or no "from" string.
     */
    private String source;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleManager before the activity is set up, so resources
        // it loads come through the wrapped context.
        super.attachBaseContext(LocaleManager.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        source = extras != null ? extras.getString("from") : null;

        // Slides get 1-based page numbers through their arguments bundle, so the framework can
        // rebuild each one with the same page after recreation.
        for (int i = 0; i < 4; ++i) {
            Fragment fragment = new PageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page", i + 1);
            fragment.setArguments(bundle);
            addSlide(fragment);
        }

        setBarColor(ContextCompat.getColor(this, R.color.primary));
        setSeparatorColor(Color.parseColor("#2196F3"));
        showSkipButton(true);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        super.onDonePressed(fragment);
        // Only a launch without "from" goes on to MapActivity; either way this screen finishes.
        // Skip below does the same.
        if (source == null) {
            startActivity(new Intent(this, MapActivity.class));
        }
        finish();
    }

    @Override
    public void onSkipPressed(Fragment fragment) {
        super.onSkipPressed(fragment);
        if (source == null) {
            startActivity(new Intent(this, MapActivity.class));
        }
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * Public and static so the framework can re-instantiate it; page stays 0 when no arguments are
     * set, which gives intro0 asset names.
     */
    public static class PageFragment extends Fragment {
        int page;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                page = getArguments().getInt("page", 0);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView webView = (WebView) inflater.inflate(R.layout.activity_webview, container, false);
            webView.setWebViewClient(new WebViewLinkClient(getActivity()));

            String lang = AppUtils.getLocale(Objects.requireNonNull(getActivity())).getLanguage();

            switch (lang) {
                case "ru":
                    webView.loadUrl("file:///android_asset/intro/intro" + page + "-ru.html");
                    break;
                case "es":
                    webView.loadUrl("file:///android_asset/intro/intro" + page + "-es.html");
                    break;
                default:
                    webView.loadUrl("file:///android_asset/intro/intro" + page + ".html");
                    break;
            }

            return webView;
        }
    }
}
