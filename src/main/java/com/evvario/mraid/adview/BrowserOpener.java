package com.evvario.mraid.adview;

import android.content.Context;

import com.evvario.mraid.InternalBrowser;

/**
 * Opens an internal browser with a specific URL.
 */
class BrowserOpener implements Runnable {
    final AdViewCore core;
    final Context context;
    final String url;

    /**
     *
     * @param core   The AdViewCore that this browser is an instance of
     * @param context The context of the application
     * @param url   The URL to go to
     */
    BrowserOpener(AdViewCore core, Context context, String url) {
        this.core = core;
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        // Any failure to build or show the browser is only printed, so the posting thread carries
        // on.
        try {
            InternalBrowser internal = new InternalBrowser(context, url);
            internal.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
