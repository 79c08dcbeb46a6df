/*
 * Runnable posted to the UI thread that reloads the adapter's accounts and then tells attached
 * views to redraw.
 */
package com.ralnerex.android.adapters;

final class AccountListRefresher implements Runnable {

    AccountListRefresher(AccountListAdapter accountlistadapter) {
        adapter = accountlistadapter;
    }

    public final void run() {
        adapter.reloadAccounts();
        adapter.notifyDataSetChanged();
    }

    final AccountListAdapter adapter;
}
