package com.evvario.mraid.adview;

import android.view.View;

/**
 * Listener for the close button on an ad when it is resized.
 */
class ResizedCloseListener implements View.OnClickListener {

    final AdViewCore core;

    ResizedCloseListener(AdViewCore core) {
        this.core = core;
    }

    public void onClick(View v) {
        // Posted to core.handler rather than run inside the click.
        core.handler.post(new ResizedCloseRunnable(this));
    }
}
