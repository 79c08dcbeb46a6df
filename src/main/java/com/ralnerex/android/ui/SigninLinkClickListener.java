/*
 * Opens the error event's URL with ACTION_VIEW, then either ends sign-in or lets it continue,
 * depending on whether the error is fatal.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralnerex.android.ConnectionService;
import com.ralnerex.sdk.events.ErrorEvent;

final class SigninLinkClickListener implements DialogInterface.OnClickListener {
    
    final AbstractSigninActivity activity;
    final ErrorEvent event;

    SigninLinkClickListener(AbstractSigninActivity abstractsigninactivity, ErrorEvent errorevent) {
        this.activity = abstractsigninactivity;
        this.event = errorevent;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Uri uri = Uri.parse(event.getUrl());
        activity.startActivity(new Intent("android.intent.action.VIEW", uri));
        // A fatal error finishes the sign-in activity and stops ConnectionService, then returns
        // before the pending result is cleared.
        if(event.isFatal())
        {
            activity.finish();
            activity.stopService(new Intent(activity, ConnectionService.class));
            return;
        }
        // For a non-fatal error, the shared helper's pending result is cleared and the activity
        // stays open.
        AbstractSigninActivity.signinHelper.clearPendingResult();
    }
}
