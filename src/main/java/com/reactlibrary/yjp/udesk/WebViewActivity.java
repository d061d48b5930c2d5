/*
 * Shows the help center page from the "helpCenterUrl" intent extra in a WebView with JavaScript
 * enabled. AndroidJs is exposed to the page so the page can hand off to native chat. Load errors
 * raise a dialog that lets the user go back or switch to human chat. On API 23 and later the
 * request-based error callback reports errors; on older versions the legacy callback and console
 * errors do. The back control walks the WebView history before closing the screen.
 */
package com.reactlibrary.yjp.udesk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.Arguments;
import com.reactlibrary.yjp.udesk.Floating.FloatingManager;

public class WebViewActivity extends AppCompatActivity {
    private WebView mWebView;
    private String helpCenterUrl;
    private ProgressBar progressbar;
    private LinearLayout ll_back;
    private TextView tv_title;
    /**
     * Set only on the console-error path; once it is true, showDialog shows no further dialogs.
     */
    private boolean isShowError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_udesk);
        progressbar = findViewById(R.id.pb_view);
        mWebView = findViewById(R.id.webview);
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("联系客服");

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back moves through in-page history first, so the screen closes only from the
                // first page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        helpCenterUrl = getIntent().getStringExtra("helpCenterUrl");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Mixed content settings exist from API 21; always-allow lets http resources load inside
        // an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Registered before loadUrl so the first page load already sees the AndroidJs object.
        mWebView.addJavascriptInterface(new AndroidJs(this), "AndroidJs");
        mWebView.loadUrl(helpCenterUrl);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning the default result lets the WebView load every link itself instead of
                // handing it to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Where the error code is available, the dialog shows the description plus the
                // code, e.g. "net::ERR_NAME_NOT_RESOLVED-2"; otherwise it shows a fixed notice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int errorCode = error.getErrorCode();
                    showDialog(error.getDescription() + "-" + errorCode);
                } else {
                    showDialog("链接出错，请联系人工客服");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload above already reports the error, so
                // returning here keeps one error to one dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                showDialog(description + "-" + errorCode);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 40 makes the bar visible at 40; progress 100 hides it until
                // the next load starts.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressbar.getVisibility() != View.VISIBLE) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    progressbar.setProgress(newProgress);//更新进度
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Before API 23, any console error is treated as a failed load, and the flag stops
                // it from raising more dialogs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                        showDialog("链接出错，请联系人工客服");
                        isShowError = true;
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    private void showDialog(String msg) {
        if (isShowError) {
            return;
        }
        // Not cancelable, so the user must pick one of the two buttons to dismiss it.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("人工客服", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the same event as AndroidJs but leaves this activity open, unlike
                        // the back button.
                        YjpComUdeskModule.sendEventToRn("kEventHelpCenterToIm", Arguments.createMap());
                        FloatingManager.getInstance().skipUdesk();
                    }
                }).show();
    }

}
