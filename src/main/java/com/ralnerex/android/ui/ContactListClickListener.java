package com.ralnerex.android.ui;

import android.view.View;

final class ContactListClickListener implements View.OnClickListener {
    
    final ContactListActivity activity;
    
    ContactListClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards any click to the UI control; the clicked view is not used.
     */
    public final void onClick(View argView) {
        activity.control.getUiControl().showOAuthDialog();
    }
}
