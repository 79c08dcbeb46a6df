/*
 * Runs when an ad expands. It hides the main activity's tab widget so the ad has room, then marks
 * the ads container for a fresh layout. A ControlStateException while reaching the activity is
 * swallowed, so the layout step still runs.
 */
package com.ralnerex.android.ui.ads;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.android.ui.MainActivity;

final class ExpandBannerRunnable implements Runnable {
    final AdsViewHelper helper;

    ExpandBannerRunnable(AdsViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        try {
            MainActivity mainActivity = AppControl.getInstance().getUiControl().getActivity();
            if (mainActivity != null) {
                mainActivity.setTabWidgetVisible(false);
            }
        } catch (ControlStateException e) {
        }
        // The container can be null when the layout lacked the ads view.
        if (this.helper.container != null) {
            this.helper.container.forceLayout();
        }
    }
}
