/*
 * Receives push broadcasts and hands each intent, unchanged, to ChatPushIntentService through
 * RalneRexIntentService.startWithWakeLock, then reports RESULT_OK to the sender.
 */
package com.ralnerex.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnerex.android.commons.RalneRexIntentService;

/**
 * To handle push notifications.
 */
public class C2DMPushBroadcastReceiver extends BroadcastReceiver {

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        RalneRexIntentService.startWithWakeLock(ChatPushIntentService.class, context, intent);
        // Success is reported as soon as the work is handed off, without waiting for the service
        // to process the intent.
        setResultCode(Activity.RESULT_OK);
    }

}
