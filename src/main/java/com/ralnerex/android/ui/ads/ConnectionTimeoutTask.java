package com.ralnerex.android.ui.ads;

import java.util.Timer;
import java.util.TimerTask;

import com.ralnerex.android.control.AppControl;

/**
 * Fires when a sign-in attempt takes too long.
 */
final class ConnectionTimeoutTask extends TimerTask {
    final SigninHelper screen;
    final Timer timer;

    ConnectionTimeoutTask(SigninHelper screen, Timer timer) {
        this.screen = screen;
        this.timer = timer;
    }

    @Override
    public final void run() {
        // Dismisses the dialog and stops listening. It retries only while retryCount is above
        // zero, then cancels its timer.
        if (screen.activity != null) {
            screen.activity.runOnUiThread(new DismissTermsCheckDialogRunnable(this));
            AppControl.getInstance().removeListener(screen);
            if (screen.retryCount > 0) {
                screen.attemptSignin();
            }
            timer.cancel();
        }
    }
}
