/*
 * Runs when an expanded ad closes. It shows the main activity's tab widget again, then marks the
 * ads container for a fresh layout. A ControlStateException while reaching the activity is
 * swallowed, so the layout step runs whether or not the activity could be obtained.
 */
package com.ralnerex.android.ui.ads;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.android.ui.MainActivity;

final class CollapseBannerRunnable implements Runnable {
    final AdsViewHelper helper;

    CollapseBannerRunnable(AdsViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        try {
            MainActivity mainActivity = AppControl.getInstance().getUiControl().getActivity();
            if (mainActivity != null) {
                mainActivity.setTabWidgetVisible(true);
            }
        } catch (ControlStateException e) {
        }
        // The container can be null when the layout lacked the ads view.
        if (this.helper.container != null) {
            this.helper.container.forceLayout();
        }
    }
}
