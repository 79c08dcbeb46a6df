/*
 * Background job that refreshes the free offers through the ad control; AppCirclePrompt runs it on
 * its own thread.
 */
package com.ralnerex.android.ui.ads2;

import com.ralnerex.android.control.AppControl;

final class AppCircleTask implements Runnable {

    final AppCirclePrompt owner;

    AppCircleTask(AppCirclePrompt owner) {
        this.owner = owner;
    }

    public final void run() {
        AppControl.getInstance2().getAdControl().getFreeOffers().refreshOffers();
    }
}
