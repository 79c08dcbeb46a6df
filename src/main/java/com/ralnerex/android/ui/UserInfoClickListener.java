/*
 * Click handler that asks the UI control to show the user's own info dialog; the clicked view is
 * ignored.
 */
package com.ralnerex.android.ui;

import android.view.View;

final class UserInfoClickListener implements View.OnClickListener {
    
    final ContactListActivity activity;
    
    UserInfoClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View argView) {
        activity.control.getUiControl().showMyInfoDialog();
    }
}
