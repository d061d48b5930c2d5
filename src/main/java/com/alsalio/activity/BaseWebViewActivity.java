/*
 * Builds the screen from a single WebView created in code; subclasses load pages into mwebView and
 * may attach a title listener.
 */
package com.alsalio.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen that is one web view, JavaScript on, links opened inside it.
 */
public class BaseWebViewActivity extends BaseActivity {
    protected WebView mwebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mwebView = new WebView(this);
        mwebView.getSettings().setJavaScriptEnabled(true);
        mwebView.setWebViewClient(new WebViewClient());
        setContentView(mwebView);
    }

    /**
     * Valid only after onCreate, since mwebView is null before; each call replaces the previous
     * chrome client.
     */
    protected void setH5TitleListener(AlsaLioWebChromeClient.GetH5Title listener) {
        mwebView.setWebChromeClient(new AlsaLioWebChromeClient(listener));
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity finishes tearing down.
        mwebView.destroy();
        super.onDestroy();
    }
}
