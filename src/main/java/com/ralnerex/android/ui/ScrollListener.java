package com.ralnerex.android.ui;

/**
 * Told by {@link CoolScrollView} when the height available to it changes, for example when the
 * soft keyboard opens or closes.
 */
public interface ScrollListener {

    /**
     * @param overflows whether the content is taller than the available height
     * @param height the available height in pixels
     */
    void onScrollChanged(boolean overflows, int height);
}
