/*
 * Shows the bundled privacy page in a WebView, and link taps are handled by WebViewLinkClient. It
 * uses one asset for all languages and leaves JavaScript at the WebView default.
 */
package com.melrimex.mvp.ui.privacy;

import android.os.Bundle;
import android.webkit.WebView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.util.WebViewLinkClient;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        setupActionBar(this);

        WebView view = findViewById(R.id.webView);
        view.setWebViewClient(new WebViewLinkClient(this));

        String uri = "file:///android_asset/privacy.html";
        view.loadUrl(uri);
    }

}
