/*
 * Shows the about page from local HTML assets in a WebView, picked by device language like the FAQ
 * screen. JavaScript and DOM storage are turned on, and a script that writes the app's version
 * name into the element with id "version" is handed to WebViewLinkClient along with the activity.
 */
package com.melrimex.mvp.ui.info;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.WebViewLinkClient;

public class InfoActivity extends BaseActivity implements MvpView {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        setupActionBar(this);

        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // The script checks that the element exists, so a page without a "version" element is
            // left unchanged.
            String js = "const el = document.getElementById('version'); " +
                    "if (el) { el.innerHTML = '" + info.versionName + "'; }";
            webView.setWebViewClient(new WebViewLinkClient(this, js));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String lang = AppUtils.getLocale(this).getLanguage();

        switch (lang) {
            case "ru":
                webView.loadUrl("file:///android_asset/about-ru.html");
                break;
            case "es":
                webView.loadUrl("file:///android_asset/about-es.html");
                break;
            default:
                webView.loadUrl("file:///android_asset/about.html");
                break;
        }
    }
}
