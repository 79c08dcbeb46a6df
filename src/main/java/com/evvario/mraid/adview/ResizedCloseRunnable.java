package com.evvario.mraid.adview;

/**
 * Closes the ad when the close button of a resized ad is clicked
 */
class ResizedCloseRunnable implements Runnable {
    final ResizedCloseListener closeListener;

    ResizedCloseRunnable(ResizedCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void run() {
        // Closing goes through ormma.close(); unlike the expanded case, no frame is cleared.
        closeListener.core.injectJavaScript("ormma.close();");
    }
}
