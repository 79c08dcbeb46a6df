/*
 * Handles C2DM intents and routes them by action to the push control of AppControl. A REGISTRATION
 * intent goes to handleRegistration unless it carries an "unregistered" extra, in which case it is
 * ignored. A RECEIVE intent goes to handleMessage with the context, and any other action is
 * dropped.
 */
package com.ralnerex.android;

import android.content.Context;
import android.content.Intent;

import com.ralnerex.android.commons.RalneRexIntentService;
import com.ralnerex.android.control.AppControl;

/**
 * To handle push notifications.
 */
public class ChatPushIntentService extends RalneRexIntentService {

    private static final String TAG = ChatPushIntentService.class.getSimpleName();

    public ChatPushIntentService() {
        super(ChatPushIntentService.class.getName());
    }

    @Override
    protected final void handleIntent(final Context context, final Intent intent) {
        final String action = intent.getAction();


        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            final String unregistered = intent.getStringExtra("unregistered");
            // The test is for presence only, so any non-null value, even an empty one, counts as
            // an unregistration.
            if (unregistered != null) {
                // unregistered from push, nothing to do
            } else {
                AppControl.create(context.getApplicationContext()).getPushControl().handleRegistration(intent);
            }

        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            AppControl.create(context.getApplicationContext()).getPushControl().handleMessage(context, intent);
        }
    }
}
