/*
 * Button handler for the survey error alert: it closes the alert, then finishes the web activity
 * reached through the owning WebView client.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class WebErrorDismissListener implements DialogInterface.OnClickListener {
    final UrlOverrideWebViewClient client;

    WebErrorDismissListener(UrlOverrideWebViewClient urlOverrideWebViewClient) {
        this.client = urlOverrideWebViewClient;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        client.activity.finish();
    }
}
