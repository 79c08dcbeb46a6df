/*
 * Runnable that opens the contact list activity's managed dialog 9 when it runs.
 */
package com.ralnerex.android.ui;

final class ShowContactDialogTask implements Runnable {
    
    final ContactListActivity activity;
    
    ShowContactDialogTask(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.showDialog(9);
    }
}
