package com.ralnerex.android.ui;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    
    final ChatActivity activity;
    
    SendClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Routes a button click through the same send path that Enter uses in ChatKeyListener.
     */
    public final void onClick(View view) {
        ChatActivity.sendMessage(activity);
    }
}
