package com.evvario.mraid.adview;

/** Loads the Html content (body) of the core.view view */

class HtmlContentLoader implements Runnable {
    final String data;
    final String historyUrl;
    final AdViewCore core;

    /**
     *
     * @param core The AdViewCore to load data into
     * @param data The html data to be loaded into the AdViewCore
     * @param historyUrl The URL for this web page's history stack to reference
     */
    HtmlContentLoader(AdViewCore core, String data, String historyUrl) {
        this.core = core;
        this.data = data;
        this.historyUrl = historyUrl;
    }

    @Override
    final public void run() {
        final String dataMsg = "DATA is : " + data;
        // Relative URLs resolve against webViewBaseURL, and historyUrl becomes this page's entry
        // in back/forward history.
        core.view.loadDataWithBaseURL(core.webViewBaseURL, data, "text/html", "UTF-8", historyUrl);
    }
}
