/*
 * Click listener that opens a plain alert over the account list activity with the stored title,
 * message and button text; the button has no handler, so pressing it only closes the alert.
 */
package com.ralnerex.android.ui;

import android.app.AlertDialog;
import android.view.View;

final class AlertMessageClickListener implements View.OnClickListener {
    final AccountListActivity activity;
    final String title;
    final String message;
    final String buttonText;

    AlertMessageClickListener(AccountListActivity accountListActivity, String str, String str2, String str3) {
        this.activity = accountListActivity;
        this.title = str;
        this.message = str2;
        this.buttonText = str3;
    }

    @Override
    public final void onClick(View view) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, null).show();
    }
}
