/*
 * Turns a broadcast's "url" extra into an ACTION_VIEW intent and starts it, so tapping the beta
 * update notification opens that address.
 */
package com.ralnerex.android.commons.beta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BetaUpdateDispatcher extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // the url contained in the intent's "url" extra
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url")));
        // Required when starting an activity from a receiver's context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
