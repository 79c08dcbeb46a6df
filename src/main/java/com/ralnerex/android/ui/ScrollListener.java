package com.ralnerex.android.ui;

/**
 * Told by {@link CoolScrollView} when the height available to it changes, for example when the
 * soft keyboard opens or closes.
 */
public interface ScrollListener {

    /**
     * @param overflows whether the view's height before this measure is more than the available
     *        height, as when the soft keyboard opens
     * @param height the available height in pixels
     */
    void onScrollChanged(boolean overflows, int height);
}
