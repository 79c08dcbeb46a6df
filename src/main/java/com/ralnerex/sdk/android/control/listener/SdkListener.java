package com.ralnerex.sdk.android.control.listener;

import com.ralnerex.sdk.LoginInfo;

/**
 * Listener for sdk events.
 */
public interface SdkListener {
    /**
     * Handles online status changes.
     *
     * @param loginInfo current logon status.
     */
    void onStatusChanged(LoginInfo loginInfo);
}
