package com.evvario.mraid.adview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Listener for a dialog to confirm action in JavaScript.
 */
class ChromeConfirmListener implements DialogInterface.OnClickListener {
    final AdChromeClient chromeClient;
    final JsResult result;

    /**
     *
     * @param chromeClient AdChromeClient that the listener is listening on
     * @param result Result that this listener uses.
     */
    ChromeConfirmListener(AdChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming makes the pending JavaScript confirm() return true, whichever button index is
        // passed.
        result.confirm();
    }
}
