package com.evvario.mraid.adview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Listener for a dialog to cancel action in JavaScript.
 */
class ChromeCancelListener implements DialogInterface.OnClickListener {
    final AdChromeClient chromeClient;
    final JsResult result;

    /**
     *
     * @param chromeClient AdChromeClient that the listener is listening on
     * @param result Result that this listener uses.
     */
    ChromeCancelListener(AdChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling makes the pending JavaScript confirm() return false; the dialog and button
        // index are not used.
        result.cancel();
    }
}
