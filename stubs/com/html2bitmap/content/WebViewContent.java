// Stands in for the html2bitmap library (not served): the page to draw, a URL to fetch or HTML text.
package com.html2bitmap.content;

import java.net.URL;

public class WebViewContent {
    private final URL url;
    private final String html;

    private WebViewContent(URL url, String html) {
        this.url = url;
        this.html = html;
    }

    public static WebViewContent url(URL url) {
        return new WebViewContent(url, null);
    }

    public static WebViewContent html(String html) {
        return new WebViewContent(null, html);
    }

    public URL getUrl() {
        return url;
    }

    public String getHtml() {
        return html;
    }
}
