/*
 * Dialog button handler that first flushes the app control and only after that asks the UI control
 * to disconnect; the pressed button is ignored.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class DisconnectAndClearListener implements DialogInterface.OnClickListener {
    
    final MainActivity activity;

    DisconnectAndClearListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.control.flush();
        activity.control.getUiControl().disconnect();
    }
}
