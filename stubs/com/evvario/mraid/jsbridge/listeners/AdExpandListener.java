/*
 * Stand-in for the MRAID ad SDK ("MADS", com.evvario.mraid.jsbridge.listeners.AdExpandListener).
 * A plain stand-in written from the app's calls (AdExpandCallback, BelteZa.setAdExpandListener);
 * not the vendor's code.
 */
package com.evvario.mraid.jsbridge.listeners;

/**
 * Told when an ad banner expands to a larger view and when it closes again.
 */
public interface AdExpandListener {

    /**
     * The expanded ad was closed.
     */
    void onClose();

    /**
     * The ad expanded.
     */
    void onExpand();
}
