/*
 * Shows the FAQ as a local HTML page in a WebView, picking the asset by the device language from
 * AppUtils.getLocale; links on the page are handled by WebViewLinkClient.
 */
package com.melrimex.mvp.ui.faq;

import android.os.Bundle;
import android.webkit.WebView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.WebViewLinkClient;

public class FaqActivity extends BaseActivity implements MvpView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        setupActionBar(this);

        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewLinkClient(this));

        String lang = AppUtils.getLocale(this).getLanguage();

        // Only Russian and Spanish have their own files; any other language code, such as "de",
        // falls through to the default faq.html.
        switch (lang) {
            case "ru":
                webView.loadUrl("file:///android_asset/faq-ru.html");
                break;
            case "es":
                webView.loadUrl("file:///android_asset/faq-es.html");
                break;
            default:
                webView.loadUrl("file:///android_asset/faq.html");
                break;
        }
    }
}
