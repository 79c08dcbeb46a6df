package com.ralnerex.android.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

//QuickSearch
final class SearchFilterUpdateTask implements Runnable {
    
    final ContactListActivity activity;
    
    SearchFilterUpdateTask(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty filter shows the search bar with the filter in quotes, e.g. abc as "abc". It
     * also hides the 0x7f050092 view and places the list below the search bar, rule 3 being
     * RelativeLayout.BELOW. A null or empty filter reverses this and places the list below
     * 0x7f050092.
     */
    public final void run() {
        String searchFilter = activity.control.getQuickSearchFilter();
        if (searchFilter != null && searchFilter.length() > 0) {
            TextView textView = (TextView)activity.findViewById(0x7f050095);
            textView.setText("\""+searchFilter+"\"");
            View searchView = activity.findViewById(0x7f050093);
            searchView.setVisibility(View.VISIBLE);
            activity.findViewById(0x7f050092).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) activity.getListView().getLayoutParams()).addRule(3, 0x7f050093);
        } else {
            View searchView = activity.findViewById(0x7f050093);
            searchView.setVisibility(View.GONE);
            activity.findViewById(0x7f050092).setVisibility(View.VISIBLE);
            if(activity.getListView().getLayoutParams() instanceof RelativeLayout.LayoutParams ) {
                ((RelativeLayout.LayoutParams) activity.getListView().getLayoutParams()).addRule(3, 0x7f050092);
            }
        }
    }
}
