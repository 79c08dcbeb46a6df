package com.ralnerex.android.control;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;

import java.util.Timer;

/**
 * Background mode. With battery saving on, a session left idle in the background is hibernated and
 * disconnected (BackgroundControlTimerTask); without a push registration the backend is then peeked
 * for waiting messages every timeout (BackgroundPeekTask). Coming back to the foreground stops it.
 */
public final class BackgroundControl implements ControlListener {

    /**
     * Idle time in the background before the session is hibernated.
     */
    static final long IDLE_DELAY_MS = 60 * 1000L;

    private final Context context;

    /**
     * Guards the fields below. BackgroundControlTimerTask holds this control's own monitor while it
     * disconnects, so the foreground switch must not wait for that monitor.
     */
    private final Object lock = new Object();

    private Timer timer;

    /**
     * The pending idle disconnect, or null.
     */
    private BackgroundControlTimerTask idleTask;

    /**
     * True while the app is in the background with battery saving on.
     */
    private boolean backgroundMode;

    /**
     * True when the next established connection must again schedule the idle disconnect.
     */
    private boolean autoSchedule;

    BackgroundControl(final Context context) {
        this.context = context;
    }

    /**
     * Called when the app goes to the background: with battery saving on, the idle disconnect is
     * scheduled.
     */
    public void setBatterySaving(final boolean batterySaving) {
        synchronized (lock) {
            backgroundMode = batterySaving;
            if (batterySaving) {
                scheduleIdleDisconnect();
            }
        }
    }

    /**
     * Called when the app comes to the foreground (or shuts down): cancels the idle disconnect and
     * the peeks.
     */
    public void stopService() {
        synchronized (lock) {
            backgroundMode = false;
            autoSchedule = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            idleTask = null;
        }
    }

    /**
     * With true, the next established connection schedules the idle disconnect again (a push
     * registration arrived while the app was in the background and offline).
     */
    public void setForeground(final boolean scheduleOnConnect) {
        synchronized (lock) {
            autoSchedule = scheduleOnConnect;
        }
    }

    @Override
    public void onControlEvent(final ControlEvent controlEvent) {
        final Object type = controlEvent.getData();
        synchronized (lock) {
            if ((type == ControlEvent.Type.CONNECTION_ESTABLISHED || type == ControlEvent.Type.RECONNECTED)
                    && (backgroundMode || autoSchedule)) {
                autoSchedule = false;
                scheduleIdleDisconnect();
            }
        }
    }

    private void scheduleIdleDisconnect() {
        if (idleTask == null) {
            idleTask = new BackgroundControlTimerTask(this, -1);
            getTimer().schedule(idleTask, IDLE_DELAY_MS);
        }
    }

    private Timer getTimer() {
        if (timer == null) {
            timer = new Timer("BackgroundControl", true);
        }
        return timer;
    }

    /**
     * @return the hibernate time in minutes: the user's push timeout
     */
    int getTimeoutMinutes() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("push_timeout", C2DMPushControl.DEFAULT_PUSH_TIMEOUT));
    }

    /**
     * Peeks the backend for waiting messages every {@code periodMs} until stopped.
     */
    void startTimer(final long periodMs) {
        synchronized (lock) {
            if (backgroundMode) {
                getTimer().schedule(new BackgroundPeekTask((int) (periodMs / 60000L)), periodMs, periodMs);
            }
        }
    }

    /**
     * Wakes the threads waiting on this control for the idle client to be closed.
     */
    synchronized void notifyClosedIdleClient(final Object client) {
        notifyAll();
    }

    /**
     * Forgets the finished idle disconnect, so a later connection can schedule a new one.
     */
    void resetState() {
        synchronized (lock) {
            idleTask = null;
        }
    }
}
