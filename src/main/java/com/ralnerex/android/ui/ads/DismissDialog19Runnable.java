package com.ralnerex.android.ui.ads;

final class DismissDialog19Runnable implements Runnable {
    final ConnectionTimeoutTask task;

    DismissDialog19Runnable(ConnectionTimeoutTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            // Dialog 19 may not be showing. The IllegalArgumentException that causes is ignored.
            task.screen.activity.dismissDialog(19);
        } catch (IllegalArgumentException e) {
        }
    }
}
