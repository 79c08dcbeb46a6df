/*
 * Click handler that acts on tab 1: if tab 1 is already current, it passes null to openChatWindow;
 * otherwise it switches the tab host to tab 1.
 */
package com.ralnerex.android.ui;

import android.view.View;

final class ToggleTabClickListener implements View.OnClickListener {
        final MainActivity activity;

        ToggleTabClickListener(MainActivity mainActivity1) {
            this.activity = mainActivity1;
        }

        public final void onClick(View v) {
            if(activity.getTabHost().getCurrentTab() == 1)
            {
                activity.control.getConversationControl().openChatWindow(null);
            } else
            {
                activity.getTabHost().setCurrentTab(1);
            }
        }
    }
