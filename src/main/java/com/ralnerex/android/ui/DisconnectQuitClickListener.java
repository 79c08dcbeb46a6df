/*
 * Dialog button handler that first logs an EA_DISCONNECT_QUIT event through the shared
 * FlurryLogger instance and then asks the UI control to disconnect, whatever button was pressed.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

import com.ralnerex.android.FlurryLogger;

final class DisconnectQuitClickListener implements DialogInterface.OnClickListener {
    
    final MainActivity activity;

    DisconnectQuitClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.EA_DISCONNECT_QUIT);
        activity.control.getUiControl().disconnect();
    }
}
