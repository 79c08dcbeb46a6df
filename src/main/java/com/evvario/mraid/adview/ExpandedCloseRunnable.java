package com.evvario.mraid.adview;

/**
 * Runnable that closes the expanded window.
 */
class ExpandedCloseRunnable implements Runnable {
    final ExpandedCloseListener closeListener;

    /**
     *
     * @param closeListener The click listener of the close button that posted this runnable
     */
    ExpandedCloseRunnable(ExpandedCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void run() {
        // The ad's close handler is called first, then the static expanded frame is emptied.
        closeListener.core.injectJavaScript("ormma.close();");
        AdViewCore.mExpandedFrame.removeAllViews();
    }
}
