/*
 * Runnable for the UI thread: reloads the online account list first and then notifies, so redrawn
 * rows see the new data.
 */
package com.ralnerex.android.adapters;

final class OnlineAccountRefresher implements Runnable {

    OnlineAccountRefresher(OnlineAccountAdapter accountlistadapter) {
        adapter = accountlistadapter;
    }

    public final void run() {
        adapter.reloadOnlineAccounts();
        adapter.notifyDataSetChanged();
    }

    final OnlineAccountAdapter adapter;
}
