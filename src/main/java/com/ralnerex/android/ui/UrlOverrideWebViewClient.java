/*
 * WebView client for the web activity that treats every request to load a new URL as a survey
 * error, showing an alert whose OK button finishes the activity.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlOverrideWebViewClient extends WebViewClient {
    final WebActivity activity;

    UrlOverrideWebViewClient(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        String.format("shouldOverrideUrlLoading() called with: %s", url);
        new AlertDialog.Builder(activity).setTitle(R.string.survey_error_title).setMessage(R.string.survey_error_message)
                .setNeutralButton(android.R.string.ok, new WebErrorDismissListener(this)).show();
        // Returning false still lets the WebView load the URL itself while the alert is up.
        return false;
    }
}
