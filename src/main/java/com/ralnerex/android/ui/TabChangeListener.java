/*
 * On every tab change, hides the soft keyboard and then resets state that belongs to the tab being
 * left: the open chat and the quick search filter.
 */
package com.ralnerex.android.ui;

import android.app.ListActivity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {
    
    final MainActivity activity;

    TabChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onTabChanged(String s)
    {
        InputMethodManager inputmethodmanager = (InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmethodmanager.hideSoftInputFromWindow(activity.getTabHost().getWindowToken(), 0);
        // Any tab other than tab_chats closes the chat window by passing null and gives focus to
        // the current child activity's list view; that child must be a ListActivity, or the cast
        // fails.
        if(!"tab_chats".equals(s))
        {
            activity.control.getConversationControl().openChatWindow(null);
            ((ListActivity)activity.getLocalActivityManager().getCurrentActivity()).getListView().requestFocus();
        }
        // The quick search filter is kept only while tab_buddies is selected.
        if(!"tab_buddies".equals(s))
            activity.control.setQuickSearchFilter(null);
    }
}
