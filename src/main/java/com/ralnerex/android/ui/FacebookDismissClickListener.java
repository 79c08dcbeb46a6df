/*
 * Dismiss button handler: it first marks the user as signed out and then closes the dialog.
 * Because an IllegalStateException from that call is swallowed, the dismiss always happens.
 */
package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.control.AppControl;

/** Dismiss FBConnect dialog button listener
 *  
 */
final class FacebookDismissClickListener implements View.OnClickListener {
    
    final FBConnectDialog dialog;
    
    FacebookDismissClickListener(FBConnectDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View argView) {
        try{
            AppControl.getInstance2().getUiControl().markSignedOut(true);
        }catch(IllegalStateException e) {
        }
        dialog.dismiss();
    }
}
