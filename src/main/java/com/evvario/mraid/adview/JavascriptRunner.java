package com.evvario.mraid.adview;

/**
 * Runs a specified JavaScript method.
 */
class JavascriptRunner implements Runnable {
    final AdViewCore core;
    final AdViewCore view;
    final String script;

    /**
     *
     * @param core The AdViewCore where the JavaScript method is held
     * @param view The view in which the JavaScript is to be run
     * @param script The script to be run
     */
    JavascriptRunner(AdViewCore core, AdViewCore view, String script) {
        this.core = core;
        this.view = view;
        this.script = script;
    }

    @Override
    public void run() {
        // The script runs inside view's current page through a javascript: URL; no result comes
        // back.
        view.loadUrl("javascript:" + script);
    }
}
