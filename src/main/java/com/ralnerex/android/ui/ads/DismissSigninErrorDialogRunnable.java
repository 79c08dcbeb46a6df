/*
 * Dismisses the activity's managed dialog with id 17. The IllegalArgumentException Android throws
 * when that dialog was never shown is ignored.
 */
package com.ralnerex.android.ui.ads;

final class DismissSigninErrorDialogRunnable implements Runnable {
    final SigninHelper screen;

    DismissSigninErrorDialogRunnable(SigninHelper screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        try {
            screen.activity.dismissDialog(17);
        } catch (IllegalArgumentException e) {
        }
    }
}
