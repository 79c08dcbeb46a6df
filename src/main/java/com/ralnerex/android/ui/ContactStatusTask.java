/*
 * Runnable that calls showContactStatus on the activity with the name captured at construction,
 * delaying the call until run.
 */
package com.ralnerex.android.ui;

final class ContactStatusTask implements Runnable {
    
    final ContactListActivity activity;
    final String name;
    
    ContactStatusTask(ContactListActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public final void run() {
        activity.showContactStatus(name);
    }
}
