/*
 * Click handler that clears the quick search filter by setting it to null and then switches the
 * tab host to tab 0.
 */
package com.ralnerex.android.ui;

import android.view.View;

final class ShowContactsTabClickListener implements View.OnClickListener {
        final MainActivity activity;

        ShowContactsTabClickListener(MainActivity mainActivity2) {
            this.activity = mainActivity2;
        }

        public final void onClick(View v) {
            activity.control.setQuickSearchFilter(null);
            activity.getTabHost().setCurrentTab(0);
        }
    }
