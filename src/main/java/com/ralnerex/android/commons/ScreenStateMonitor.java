/*
 * Tracks whether the screen is in use by registering a ScreenStateReceiver for screen-off and
 * user-present broadcasts on construction; unregister removes it.
 */
package com.ralnerex.android.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ScreenStateMonitor {

    public ScreenStateMonitor(Context context, ScreenStateListener screenStateListener) {
        this.context = context;
        this.listener = screenStateListener;
        receiver = new ScreenStateReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    private final Context context;
    private final BroadcastReceiver receiver;
    final ScreenStateListener listener;
    /**
     * Assumed true until the first broadcast; ScreenStateReceiver writes it directly.
     */
    boolean screenOn = true;

    public boolean isScreenOn() {
        return screenOn;
    }

    /**
     * Call once per monitor: Android throws IllegalArgumentException if the receiver is no longer
     * registered.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
