/*
 * Runs on the UI thread for an account failure, with the same steps as ShowAccountErrorRunnable.
 * It dismisses managed dialog 18 if shown, then shows the event's String extra or, failing that,
 * the signin_error text.
 */
package com.ralnerex.android.ui.ads;

import com.ralnerex.android.R;
import com.ralnerex.sdk.android.control.events.AccountEvent;

final class ShowAccountFailureRunnable implements Runnable {
    final SigninHelper screen;
    final AccountEvent event;

    ShowAccountFailureRunnable(SigninHelper screen, AccountEvent event) {
        this.screen = screen;
        this.event = event;
    }

    @Override
    public final void run() {
        try {
            screen.activity.dismissDialog(18);
        } catch (IllegalArgumentException e) {
        }
        String errorMessage = (event.getExtra() instanceof String) ? (String) event.getExtra() : screen.activity.getResources().getString(R.string.signin_error);
        screen.activity.showErrorMessage(errorMessage);
    }
}
