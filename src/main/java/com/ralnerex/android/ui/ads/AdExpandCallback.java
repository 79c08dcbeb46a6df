/*
 * Forwards an ad's expand and close events to the UI thread of the helper's activity: expanding
 * hides the main activity's tab widget and closing shows it again.
 */
package com.ralnerex.android.ui.ads;

import com.evvario.mraid.jsbridge.listeners.AdExpandListener;

final class AdExpandCallback implements AdExpandListener {
    final BannerLoadedRunnable task;

    AdExpandCallback(BannerLoadedRunnable task) {
        this.task = task;
    }

    @Override
    public final void onClose() {
        this.task.helper.activity.runOnUiThread(new CollapseBannerRunnable(this.task.helper));
    }

    @Override
    public final void onExpand() {
        this.task.helper.activity.runOnUiThread(new ExpandBannerRunnable(this.task.helper));
    }
}
