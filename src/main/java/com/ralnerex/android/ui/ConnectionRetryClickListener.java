/*
 * Dialog button handler that asks the activity's UI control to start a new login, ignoring which
 * button was pressed and which dialog sent it.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ConnectionRetryClickListener implements DialogInterface.OnClickListener {
    
    final MainActivity activity;

    ConnectionRetryClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.control.getUiControl().onNewLoginRequested();
    }
}
