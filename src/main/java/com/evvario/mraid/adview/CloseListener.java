package com.evvario.mraid.adview;

import android.view.View;

/**
 * CloseListener for the close button on an ad.
 */
class CloseListener implements View.OnClickListener {

    final AdViewCore core;

    CloseListener(AdViewCore core) {
        this.core = core;
    }

    public void onClick(View view) {
        // Posted to core.handler rather than run inside the click callback.
        core.handler.post(new CloseRunnable(this));
    }


}
