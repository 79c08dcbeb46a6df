package com.ralnerex.android.ui;

import android.view.View;

final class HideLoadingViewUiRunnable implements Runnable {
    
    final HideLoadingViewTask hideTask;

    HideLoadingViewUiRunnable(HideLoadingViewTask hideLoadingViewTask) {
        this.hideTask = hideLoadingViewTask;
    }

    /**
     * Runs on the UI thread. If the view is not found, nothing is changed.
     */
    public final void run() {
        View view = hideTask.hideTask.activity.findViewById(0x7f0700ec);
        if(view != null)
            view.setVisibility(8);
    }
}
