/*
 * Callback interface whose only method is handed an ErrorEvent to handle.
 */
package com.ralnerex.sdk.android.control.events;

import com.ralnerex.sdk.events.ErrorEvent;

public interface GenericListener {
    void onGenericEvent(ErrorEvent errorEvent);

}
