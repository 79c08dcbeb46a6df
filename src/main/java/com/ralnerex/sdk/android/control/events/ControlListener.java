package com.ralnerex.sdk.android.control.events;

/**
 * Intercepts control events, which do not belong to other listener categories.
 */
public interface ControlListener {
    /**
     * Handles control events.
     *
     * @param controlEvent control event to handle.
     */
    void onControlEvent(ControlEvent controlEvent);
}
