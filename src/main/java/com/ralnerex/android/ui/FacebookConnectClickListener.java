/*
 * Connect button handler that starts a fresh FBCONNECT sign-in. It turns battery saving on and
 * closes the dialog. It then logs out the current session through the session manager, using the
 * dialog's context, and only after that requests OAuth parameters.
 */
package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.commons.facebook.session.FacebookSessionManager;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.domain.account.im.IMAccount;

/**
* FBConnect Button Click Listener
*
*/

final class FacebookConnectClickListener implements View.OnClickListener {
   
   final FBConnectDialog dialog;
   
   FacebookConnectClickListener(FBConnectDialog dialog) {
       this.dialog = dialog;
   }

   public void onClick(View argView) {
       AppControl.getInstance2().setBatterySaving(true);
       dialog.dismiss();
       FacebookSessionManager.getInstance(dialog.getContext()).logout();
       AppControl.getInstance2().requestOAuthParams(IMAccount.IMType.FBCONNECT);
   }
}
