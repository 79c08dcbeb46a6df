package com.ralnerex.sdk.android.control.events;

/**
 * Implemented by classes that want account events, such as signin and signout results.
 */
public interface AccountEventListener {

    /**
     * Called when the signin/signout result is available.
     *
     * @param event AccountEvent instance
     */
    void stateChanged(AccountEvent event);

}
