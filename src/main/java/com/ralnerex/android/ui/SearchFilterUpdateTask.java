package com.ralnerex.android.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnerex.android.R;

//QuickSearch
final class SearchFilterUpdateTask implements Runnable {
    
    final ContactListActivity activity;
    
    SearchFilterUpdateTask(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty filter shows the search bar with the filter in quotes, e.g. abc as "abc". It
     * also hides the R.id.myinfo_row view and places the list below the search bar, rule 3 being
     * RelativeLayout.BELOW. A null or empty filter reverses this and places the list below
     * R.id.myinfo_row.
     */
    public final void run() {
        String searchFilter = activity.control.getQuickSearchFilter();
        if (searchFilter != null && searchFilter.length() > 0) {
            TextView textView = (TextView)activity.findViewById(R.id.search_query);
            textView.setText("\""+searchFilter+"\"");
            View searchView = activity.findViewById(R.id.search_results);
            searchView.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.myinfo_row).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) activity.getListView().getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.search_results);
        } else {
            View searchView = activity.findViewById(R.id.search_results);
            searchView.setVisibility(View.GONE);
            activity.findViewById(R.id.myinfo_row).setVisibility(View.VISIBLE);
            if(activity.getListView().getLayoutParams() instanceof RelativeLayout.LayoutParams ) {
                ((RelativeLayout.LayoutParams) activity.getListView().getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.myinfo_row);
            }
        }
    }
}
