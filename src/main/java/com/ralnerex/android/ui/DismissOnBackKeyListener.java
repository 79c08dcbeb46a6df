/*
 * Dialog key handler that treats only the Back key as handled by returning true, so the dialog
 * ignores Back while every other key behaves as normal.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissOnBackKeyListener implements DialogInterface.OnKeyListener {
    
    final MainActivity activity;

    DismissOnBackKeyListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        return i == KeyEvent.KEYCODE_BACK;
    }
}
