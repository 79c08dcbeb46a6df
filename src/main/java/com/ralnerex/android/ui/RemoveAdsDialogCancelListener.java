/*
 * Runs when the remove-ads dialog is cancelled instead of answered with a button, and logs a
 * DLG_REMOVEADS event whose button parameter is cancel.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

import com.ralnerex.android.FlurryLogger;

import java.util.HashMap;

final class RemoveAdsDialogCancelListener implements DialogInterface.OnCancelListener {
    
    final MainActivity activity;

    RemoveAdsDialogCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        HashMap<String, String> hashmap = new HashMap<String, String>(1);
        hashmap.put("button", "cancel");
        // logEvent is called on the class itself, and the one-entry map is passed as the event's
        // parameters.
        FlurryLogger.getInstance();
        FlurryLogger.logEvent(FlurryLogger.EventType.DLG_REMOVEADS, hashmap);
    }
}
