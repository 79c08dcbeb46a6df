/*
 * Stand-in for the MRAID ad SDK's in-app browser ("MADS", com.evvario.mraid.InternalBrowser). A
 * plain stand-in written from the in-tree SDK copy's calls (BrowserOpener:
 * new InternalBrowser(context, url).show()); not the vendor's code.
 */
package com.evvario.mraid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen dialog that shows one web page, for ads opened inside the app.
 */
public class InternalBrowser extends Dialog {

    private final String url;

    /**
     * @param context the screen
     * @param url     the page to show
     */
    public InternalBrowser(final Context context, final String url) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.url = url;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
