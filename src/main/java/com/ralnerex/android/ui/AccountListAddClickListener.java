/*
 * Click listener that asks the account list activity to show its managed dialog with id 3 each
 * time the bound view is tapped.
 */
package com.ralnerex.android.ui;

import android.view.View;

final class AccountListAddClickListener implements View.OnClickListener {
    final AccountListActivity activity;

    AccountListAddClickListener(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(3);
    }
}
