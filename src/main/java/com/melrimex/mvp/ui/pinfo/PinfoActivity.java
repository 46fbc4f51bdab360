/*
 * Shows a bundled HTML info page in a WebView with JavaScript turned on, and picks the page by the
 * device language. onCreate sets the layout and action bar, hands link taps to WebViewLinkClient,
 * then loads one of three local asset files.
 */
package com.melrimex.mvp.ui.pinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.WebViewLinkClient;

import java.util.Locale;

public class PinfoActivity extends BaseActivity implements MvpView {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        setupActionBar(this);

        WebView view = findViewById(R.id.webView);
        /* Enable JavaScript: */
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewLinkClient(this));

        Locale locale = AppUtils.getLocale(this);
        String uri;
        // Only the language code is compared, so "ru" matches any Russian region. Any other
        // language, such as "de", falls to the default page.
        switch (locale.getLanguage()) {
            case "ru":
                uri = "file:///android_asset/pinfo-ru.html";
                break;
            case "es":
                uri = "file:///android_asset/pinfo-es.html";
                break;
            default:
                uri = "file:///android_asset/pinfo.html";
        }
        view.loadUrl(uri);
    }

}
