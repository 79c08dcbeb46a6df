/*
 * Item-click handler for the add-account dialog's network list: it records the clicked network
 * type on the dialog, then switches to the Facebook details mode for FBCONNECT or to the generic
 * account details mode for any other network.
 */
package com.ralnerex.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ralnerex.android.ui.AddAccountDialog.Mode;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

final class NetworkItemClickListener implements AdapterView.OnItemClickListener {
    final AddAccountDialog dialog;

    NetworkItemClickListener(AddAccountDialog addAccountDialog) {
        this.dialog = addAccountDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        dialog.selectedNetwork = (IMType) dialog.networkList.getItemAtPosition(position);
        if (dialog.selectedNetwork == IMType.FBCONNECT) {
            dialog.setMode(Mode.FACEBOOK_ACCOUNT_DETAILS);
        } else {
            dialog.setMode(Mode.ACCOUNT_DETAILS);
        }
    }
}
