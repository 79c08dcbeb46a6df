package com.ralnerex.android.control;

import java.util.TimerTask;

/**
 * Periodic peek of a hibernated session: asks the backend whether messages are waiting (and
 * reconnects if so), telling it when the next peek comes.
 */
final class BackgroundPeekTask extends TimerTask {

    private final int nextTimeoutMinutes;

    BackgroundPeekTask(final int nextTimeoutMinutes) {
        this.nextTimeoutMinutes = nextTimeoutMinutes;
    }

    @Override
    public final void run() {
        try {
            AppControl.getInstance().peekOnline(nextTimeoutMinutes);
        } catch (ControlStateException e) {
            // the control is gone: stop peeking
            cancel();
        }
    }
}
