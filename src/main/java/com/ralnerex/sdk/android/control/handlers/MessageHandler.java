/*
 * Contract for objects that take a WebMessage and act on it.
 */
package com.ralnerex.sdk.android.control.handlers;

import com.ralnerex.sdk.WebMessage;

public interface MessageHandler {
    public void handleMessage(WebMessage internalMessage);
}
