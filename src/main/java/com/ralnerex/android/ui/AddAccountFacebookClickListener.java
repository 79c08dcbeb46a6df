/*
 * Click handler for the Facebook option of the add-account dialog: it saves the auto-login
 * checkbox as the battery-saving setting, closes the dialog and requests OAuth parameters for
 * FBCONNECT.
 */
package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

final class AddAccountFacebookClickListener implements View.OnClickListener {
    final AddAccountDialog dialog;

    AddAccountFacebookClickListener(AddAccountDialog addAccountDialog) {
        this.dialog = addAccountDialog;
    }

    @Override
    public final void onClick(View view) {
        AppControl.getInstance().setBatterySaving(dialog.autoLoginBox.isChecked());
        dialog.dismiss();
        AppControl.getInstance().requestOAuthParams(IMType.FBCONNECT);
    }
}
