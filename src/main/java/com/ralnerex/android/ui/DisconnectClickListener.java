/*
 * Dialog button handler that asks the activity's UI control to disconnect for any button, with no
 * logging or flushing before it.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class DisconnectClickListener implements DialogInterface.OnClickListener {
    
    final MainActivity activity;

    DisconnectClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.control.getUiControl().disconnect();
    }
}
