package com.ralnerex.android.ui;

/**
 * Listener used for progress updates.
 *
 */
public interface ProgressListener {
    
    /**
     * Method called on every progress change.
     */
    void onProgress(boolean determinate, int progress);

}
