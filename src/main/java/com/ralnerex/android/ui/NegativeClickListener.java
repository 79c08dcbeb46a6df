/*
 * Negative button handler that cancels the current sign-in through the static signinHelper of
 * AbstractSigninActivity, whichever activity instance owns the dialog.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class NegativeClickListener implements android.content.DialogInterface.OnClickListener {
    
    final AbstractSigninActivity activity;
    
    NegativeClickListener(AbstractSigninActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface argDialog, int argValue) {
        AbstractSigninActivity.signinHelper.cancel();
    }

}
