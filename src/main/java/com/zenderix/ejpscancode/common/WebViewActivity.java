/*
 * Shows a full-screen WebView that loads the Intent's "url" extra. The plain WebViewClient keeps
 * link navigation inside this view instead of handing it to another app.
 */
package com.zenderix.ejpscancode.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：加载 extra "url"
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
