package com.melrimex.mvp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client for the bundled pages: links to the bundled assets stay in the WebView, any
 * other link opens outside the app. An optional script runs after each page has loaded.
 */
public class WebViewLinkClient extends WebViewClient {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private final String script;

    public WebViewLinkClient(Context context) {
        this(context, null);
    }

    public WebViewLinkClient(Context context, String script) {
        this.context = context;
        this.script = script;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(ASSET_PREFIX)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (script != null) {
            view.evaluateJavascript(script, null);
        }
    }
}
