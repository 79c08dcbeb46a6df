/*
 * Runs on the UI thread once the 5000 ms timer has fired and hides the restored layout, reaching
 * the activity through the timer task and its runnable; if the view is not found, nothing happens.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.view.View;

final class HideLoadingViewUiRunnable implements Runnable {
    
    final HideLoadingViewTask hideTask;

    HideLoadingViewUiRunnable(HideLoadingViewTask hideLoadingViewTask) {
        this.hideTask = hideLoadingViewTask;
    }

    public final void run() {
        View view = hideTask.hideTask.activity.findViewById(R.id.restored_layout);
        if(view != null)
            view.setVisibility(View.GONE);
    }
}
