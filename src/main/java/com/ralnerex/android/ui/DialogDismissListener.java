package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    
    final MainActivity activity;

    DialogDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Removing dialog 6, rather than only dismissing it, rebuilds it on the next show. The mode is
     * reset without showing the dialog again.
     */
    public final void onDismiss(DialogInterface dialoginterface) {
        activity.removeDialog(6);
        activity.control.getUiControl().setMode(null);
    }
}
