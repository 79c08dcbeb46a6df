/*
 * Dismisses managed dialog 19 if it was shown, ignoring the exception raised otherwise, then shows
 * the activity's no_internet error message.
 */
package com.ralnerex.android.ui.ads;

import com.ralnerex.android.R;

final class ShowNoInternetErrorRunnable implements Runnable {
    final SigninHelper screen;

    ShowNoInternetErrorRunnable(SigninHelper screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        try {
            screen.activity.dismissDialog(19);
        } catch (IllegalArgumentException e) {
        }
        screen.activity.showErrorMessage(screen.activity.getString(R.string.no_internet));
    }
}
