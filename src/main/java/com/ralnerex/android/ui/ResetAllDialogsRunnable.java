/*
 * Dismisses dialogs 7, 1 and 4 in that order, each in its own try, so a failed dismissal does not
 * skip the others, and then shows dialog 2.
 */
package com.ralnerex.android.ui;

final class ResetAllDialogsRunnable implements Runnable {
    
    final MainActivity activity;

    ResetAllDialogsRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        try {
            activity.dismissDialog(7);
        } catch(Exception exception) { }
        try {
            activity.dismissDialog(1);
        } catch(Exception exception1) { }
        try {
            activity.dismissDialog(4);
        } catch(Exception exception2) { }
        activity.showDialog(2);
    }
}
