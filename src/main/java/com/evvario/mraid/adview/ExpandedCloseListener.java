package com.evvario.mraid.adview;

import android.view.View;

/**
 * Listener for the close button when an ad is expanded.
 */
class ExpandedCloseListener implements View.OnClickListener {

    final AdViewCore core;

    ExpandedCloseListener(AdViewCore core) {
        this.core = core;
    }

    public void onClick(View view) {
        // Posted to core.handler rather than run inside the click.
        core.handler.post(new ExpandedCloseRunnable(this));
    }
}
