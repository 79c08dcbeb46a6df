/*
 * Keeps the chat connection running as a sticky service that reacts to account events. On creation
 * it gets an AppControl and registers as an account listener. Each start command connects, or
 * reconnects silently when the load-balance extra is true, and then tries to enter the foreground.
 * That happens at most once per service life, on start or on EA_HASH_RECEIVED, and only when
 * AccountUtils confirms the current account. On destroy it unregisters, disconnects, leaves the
 * foreground and cleans up the control.
 */
package com.ralnerex.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.AccountUtils;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEvent.Type;
import com.ralnerex.sdk.android.control.events.AccountListener;

import java.io.IOException;

/**
 * To handle connection related events.
 */
public final class ConnectionService extends Service implements AccountListener {

    /**
     * Set in onCreate, and every later callback assumes it is non-null.
     */
    private AppControl component;
    private boolean foregroundStarted;

    /**
     * Starts the service in the foreground once, if the current account allows it.
     */
    private void startForegroundIfNeeded() {
        // Both onStartCommand and onAccountEvent call this, so the flag stops a repeated
        // startForeground. It stays false when the account check fails, so a later call can retry.
        if (!this.foregroundStarted) {
            // check if we can show up an ongoing notification that this is connected to IM Host
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (AccountUtils.isCurrentAccount(component.getAccountControl().getCurrentAccountInfo(), prefs)) {
                this.foregroundStarted = true;
                // Notification id 1 belongs to the persistent notification, and
                // stopForeground(true) in onDestroy removes it.
                startForeground(1, component.getEventControl().getPersistentNotification());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralnerex.sdk.android.control.events.AccountListener#onAccountEvent(com.ralnerex.sdk.android.control.events.AccountEvent)
     */
    @Override
    public final void onAccountEvent(final AccountEvent event) {
        final AccountEvent.Type type = event.getType();
        // once the hash is received, check whether an ongoing notification is needed for this connection
        if (type == AccountEvent.Type.EA_HASH_RECEIVED) {
            startForegroundIfNeeded();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        final Context context = this.getApplicationContext();
        component = AppControl.create(context);

        component.getAccountControl().addAccountListener(this);
    }

    @Override
    public void onDestroy() {
        component.getAccountControl().removeAccountListener(this);
        try {
            // An IOException here is swallowed so that leaving the foreground and the cleanup
            // after it still run.
            component.getConnectionManager().disconnect(true);
        } catch (IOException e) {
            // silent catch
        }
        this.foregroundStarted = false;
        stopForeground(true);
        component.cleanup();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent gives false, so a system restart under START_STICKY, which brings no
        // intent, takes the plain connect path.
        final boolean reconnectViaLoadBalance =
            intent != null && intent.getBooleanExtra("com.ralnerex.android.ConnectionService.EXTRA_RECONNECT_VIA_LOADBALANCE", false);
        if (reconnectViaLoadBalance) {
            AppControl.getInstance().reconnectSilently(true);
        } else {
            AppControl.getInstance().connect();
        }
        startForegroundIfNeeded();
        return Service.START_STICKY;
    }
}
