/*
 * Dialog key handler that returns true only for Back, so that key is consumed before the dialog
 * can close, and leaves every other key unhandled.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CloseOnBackKeyListener implements DialogInterface.OnKeyListener {
    
    final MainActivity activity;

    CloseOnBackKeyListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyevent) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
