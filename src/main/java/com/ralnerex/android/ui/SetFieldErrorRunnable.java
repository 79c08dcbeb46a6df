/*
 * Task that, when run, shows the stored error text on the stored input field; a null error clears
 * the field's error indicator instead.
 */
package com.ralnerex.android.ui;

import android.widget.EditText;

final class SetFieldErrorRunnable implements Runnable {
    final AddAccountDialog dialog;
    final EditText input;
    final String error;

    SetFieldErrorRunnable(AddAccountDialog addAccountDialog, EditText editText, String str) {
        this.dialog = addAccountDialog;
        this.input = editText;
        this.error = str;
    }

    @Override
    public final void run() {
        input.setError(error);
    }
}
