/*
 * Timer callback that runs on the Timer's own thread, so it passes HideLoadingViewUiRunnable to
 * runOnUiThread, where the views may be touched.
 */
package com.ralnerex.android.ui;

import java.util.TimerTask;

final class HideLoadingViewTask extends TimerTask {
    
    final HideLoadingViewRunnable hideTask;

    HideLoadingViewTask(HideLoadingViewRunnable hideLoadingViewRunnable) {
        this.hideTask = hideLoadingViewRunnable;
    }

    public final void run() {
        hideTask.activity.runOnUiThread(new HideLoadingViewUiRunnable(this));
    }
}
