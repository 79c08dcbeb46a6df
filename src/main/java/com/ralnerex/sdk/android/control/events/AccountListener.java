package com.ralnerex.sdk.android.control.events;

/**
 * Registered through AccountController.addAccountListener.
 */
public interface AccountListener {
    /**
     * Handles account events.
     *
     * @param accountEvent account event to handle.
     */
    void onAccountEvent(AccountEvent accountEvent);

}
