// Stands in for AgentWeb (not served), a web-view wrapper: one android.webkit.WebView with JavaScript on,
// filling the parent it is made in (create), loading a URL when asked.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final WebView webView;
    private final JsInterfaceHolder jsInterfaceHolder;

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(ViewGroup parent) {
        webView = new WebView(parent.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        jsInterfaceHolder = new JsInterfaceHolder(webView);
    }

    public static AgentWeb create(ViewGroup parent) {
        return new AgentWeb(parent);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }
}
