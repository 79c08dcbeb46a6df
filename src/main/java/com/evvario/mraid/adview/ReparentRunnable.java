package com.evvario.mraid.adview;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvario.mraid.jsbridge.OrmmaController.Properties;

/**
 * Runnable that helps place a view into an AdContainer.
 */
class ReparentRunnable implements Runnable {
    final AdViewCore core;
    final Properties properties;
    final RelativeLayout.LayoutParams layoutParams;

    /**
     * @param core The AdViewCore that is being reparented
     * @param properties The properties to customize the view with
     * @param layoutParams The layout parameters to fit the specific screen size of the user.
     */
    ReparentRunnable(AdViewCore core, Properties properties, RelativeLayout.LayoutParams layoutParams) {
        this.core = core;
        this.properties = properties;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        boolean bailOut = false;
        int i = 0;
        // Detaches until no parent remains; removeAllViewsInLayout also drops the parent's other
        // children.
        while (core.getParent() != null) {
            core.parentView = (ViewGroup)core.getParent();
            core.parentView.removeView(core);
            core.parentView.removeAllViewsInLayout();
            i++;
            core.forceLayout();
            // Give up after too many attempts
            if (i>100) {
                // Reached on pass 101, so a parent that never lets go cannot loop forever; the
                // view is then not reparented.
                Log.e("MRAID", "FAILED to remove adview from parent view with ID: " + core.parentView.getId());
                bailOut = true;
                break;
            }
        }
        if (!bailOut) {
            core.forceLayout();
            core.setExpandBackgroundColor(properties, core);
            // Added to the shared frame only after it has no parent, since a view can have only
            // one.
            AdViewCore.mExpandedFrame.addView(core, layoutParams);
            core.requestFocus();
        }
    }
}
