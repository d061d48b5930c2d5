/*
 * Forwards each page title the WebView reports to a GetH5Title listener, after the default
 * handling; when the listener is null, titles are ignored.
 */
package com.alsalio.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands each page title to the screen.
 */
public class AlsaLioWebChromeClient extends WebChromeClient {
    private final GetH5Title mListener;

    public AlsaLioWebChromeClient(GetH5Title listener) {
        mListener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mListener != null) {
            mListener.h5Title(title);
        }
    }

    /**
     * The screen implements this to show the title it receives.
     */
    public interface GetH5Title {
        void h5Title(String title);
    }
}
