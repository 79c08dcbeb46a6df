package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.control.AppControl;

/**
 * Ignores the clicked view and always asks the UI control to open my info.
 */
final class AccountNameClickListener implements View.OnClickListener {
    final AccountListActivity activity;

    AccountNameClickListener(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void onClick(View view) {
        AppControl.getInstance().getUiControl().showMyInfoDialog();
    }
}
