/*
 * Updates its monitor's screenOn flag from broadcast actions and forwards each change to the
 * monitor's listener when one is set.
 */
package com.ralnerex.android.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
    
    ScreenStateReceiver(ScreenStateMonitor monitor) {
        this.monitor = monitor;
    }
	final ScreenStateMonitor monitor;
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Only unlock sets screenOn to true, so after the screen wakes the flag stays false
            // until the user gets past the lock screen; other actions and a null action change
            // nothing.
            if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                monitor.screenOn = true;
                if (monitor.listener != null) {
                	monitor.listener.onScreenStateChanged(monitor.screenOn);
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                monitor.screenOn = false;
                if (monitor.listener != null) {
                	monitor.listener.onScreenStateChanged(monitor.screenOn);
                }
            }
        }
    }
}
