/*
 * Dismisses managed dialog 19 on the timeout task's activity. The IllegalArgumentException raised
 * when that dialog was never shown is ignored.
 */
package com.ralnerex.android.ui.ads;

final class DismissTermsCheckDialogRunnable implements Runnable {
    final ConnectionTimeoutTask task;

    DismissTermsCheckDialogRunnable(ConnectionTimeoutTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            task.screen.activity.dismissDialog(19);
        } catch (IllegalArgumentException e) {
        }
    }
}
