/*
 * Posted to the core's handler on a close-button click, it injects ormma.close() into the ad's
 * page.
 */
package com.evvario.mraid.adview;

/**
 *  Runnable to close AdView
 */
class CloseRunnable implements Runnable {
    final CloseListener closeListener;

    CloseRunnable(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void run() {
        closeListener.core.injectJavaScript("ormma.close();");
    }
}
