/*
 * Wraps one prompt display in a Runnable that can be posted to run later. Both the first-contact
 * prompt and the call that shows it come from the activity's notification control.
 */
package com.ralnerex.android.ui;

final class ContactListRefreshTask implements Runnable {
    
    final ContactListActivity activity;
    
    ContactListRefreshTask(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the first-contact prompt on this activity.
     */
    public final void run() {
        activity.control.getNotificationControl().showPrompt(activity, activity.control.getNotificationControl().getFirstContactPrompt());
    }
}
