/*
 * Posted runnable that shows its prompt on the app's current main activity when it fires. If there
 * is no main activity at that moment, it does nothing.
 */
package com.ralnerex.android.ui.ads2;

import com.ralnerex.android.ui.MainActivity;

final class AdShowTask implements Runnable {

    final ActivityNavigator manager;
    final AdPrompt prompt;

    AdShowTask(ActivityNavigator manager, AdPrompt prompt) {
        this.manager = manager;
        this.prompt = prompt;
    }

    public final void run() {
        MainActivity activity = manager.controller.getUiControl().getActivity();

        if (activity != null) {
            prompt.show(activity);
        }
    }
}
