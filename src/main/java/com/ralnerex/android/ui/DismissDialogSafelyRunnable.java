package com.ralnerex.android.ui;

/**
 * Can be posted whether or not dialog 7 was shown. Other exceptions still propagate.
 */
final class DismissDialogSafelyRunnable implements Runnable {
    
    final MainActivity activity;

    DismissDialogSafelyRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        // if there is no such dialog, 
        // the dismiss method throws IllegalArgumentException
        try {
            activity.dismissDialog(7);
        } catch(IllegalArgumentException illegalargumentexception) { }
    }
}
