/*
 * Timer task that runs entirely while holding the BackgroundControl's monitor. It asks AppControl
 * to disconnect in the background with a minute timeout, and restarts the control's timer only
 * when there is no push registration. It then notifies the idle-client closure and resets the
 * control's state. A ControlStateException skips the restart but not the notify and reset steps.
 */
package com.ralnerex.android.control;

import java.util.TimerTask;

final class BackgroundControlTimerTask extends TimerTask
{

    final BackgroundControl control;

    final int minutes;

    BackgroundControlTimerTask(final BackgroundControl control, final int minutes)
    {
        this.control = control;
        this.minutes = minutes;
    }

    @Override
    public final void run()
    {
        synchronized (control)
        {
            // -1 means: use the control's own timeout
            final int myMinuteTimeout = this.minutes == (-1) ? this.control.getTimeoutMinutes() : this.minutes;
            try
            {
                AppControl.getInstance().disconnectInBackground(myMinuteTimeout);
                // Only start the timer when we have no push registration!
                boolean pushEnabled = AppControl.getInstance().hasPushRegistration();
                if (!pushEnabled)
                {
                    // Converts minutes to milliseconds: a timeout of 5 gives 5 * 60 * 1000 =
                    // 300000.
                    this.control.startTimer(myMinuteTimeout * 60 * 1000);
                }
            }
            catch (ControlStateException e)
            {
                // do nothing.
            }

            this.control.notifyClosedIdleClient(null);

            this.control.resetState();
        }

    }
}
