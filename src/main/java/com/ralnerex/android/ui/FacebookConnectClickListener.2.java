package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

final class FacebookConnectClickListener implements View.OnClickListener {
    final AddAccountDialog dialog;

    FacebookConnectClickListener(AddAccountDialog addAccountDialog) {
        this.dialog = addAccountDialog;
    }

    /**
     * Battery saving follows the auto-login box and is stored before the dialog closes and the
     * OAuth request starts.
     */
    @Override
    public final void onClick(View view) {
        AppControl.getInstance2().setBatterySaving(dialog.autoLoginBox.isChecked());
        dialog.dismiss();
        AppControl.getInstance2().requestOAuthParams(IMType.FBCONNECT);
    }
}
