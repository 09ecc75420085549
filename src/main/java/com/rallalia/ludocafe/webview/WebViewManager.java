package com.rallalia.ludocafe.webview;

import android.webkit.WebView;

/**
 * Keeps the web view of the open web dialog so activity lifecycle calls can reach it.
 */
public class WebViewManager {
    private static WebViewManager instance;

    private WebView webView;

    /**
     * Not synchronized; creation and access rely on a single thread.
     */
    public static WebViewManager getInstance() {
        if (instance == null) {
            instance = new WebViewManager();
        }
        return instance;
    }

    private WebViewManager() {
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Set when a web dialog opens, null when it closes.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Does nothing while no web dialog is open.
     */
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }
}
