/*
 * Connect button handler: turns battery saving on, closes the dialog and requests OAuth parameters
 * for the FBCONNECT type. Unlike FacebookConnectClickListener, it does not log out the current
 * session first.
 */
package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.domain.account.im.IMAccount;

/**
 * FBConnect Button Click Listener
 * 
 */

final class FacebookConnectAltClickListener implements View.OnClickListener {

    final FBConnectDialog dialog;

    FacebookConnectAltClickListener(FBConnectDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View argView) {
        AppControl.getInstance2().setBatterySaving(true);
        dialog.dismiss();
        AppControl.getInstance2().requestOAuthParams(IMAccount.IMType.FBCONNECT);
    }
}
