package com.ralnerex.android.ui;

final class ContactListRefreshTask implements Runnable {
    
    final ContactListActivity activity;
    
    ContactListRefreshTask(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows notifications on this activity, using the notification control's own manager.
     */
    public final void run() {
        activity.control.getNotificationControl().showNotifications(activity, activity.control.getNotificationControl().getNotificationsManager());
    }
}
