package com.evvario.mraid.adview;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvario.mraid.interfaces.AdViewCoreInterface.ViewState;

/**
 * Runnable for changing the size of an AdViewCore.
 */
class SizeChangeRunnable implements Runnable {
    final AdViewCore core;
    final AdViewCore adView;
    final int width, height;

    /**
     * @param core Adview core where to change size
     * @param adView The view that gets the new layout parameters
     * @param width The width of the expanded view
     * @param height The height of the expanded view
     */
    SizeChangeRunnable(AdViewCore core, AdViewCore adView, int width, int height) {
        this.core = core;
        this.adView = adView;
        this.width = width;
        this.height = height;
    }

    public void run() {
        // Only an expanded ad is changed; in other states nothing happens, and no event is fired.
        if(core.mViewState == ViewState.EXPANDED) {

            ViewGroup.LayoutParams layoutParams = core.getLayoutParams();
            // The view fills its parent, and width and height are only reported.
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            adView.setLayoutParams(layoutParams);
            adView.requestLayout();

            // Example: width 320 and height 480 fire dimensions {width : 320, height: 480}.
            String jscript = String.format("ormma.fireEvent(ORMMA_EVENT_SIZE_CHANGE, {dimensions : {width : %d, height: %d}});", width, height);
            core.injectJavaScript(jscript);

            // The request may be absent; when present, its size follows the new dimensions.
            if (core.adserverRequest != null) {
                core.adserverRequest.sizeX = width;
                core.adserverRequest.sizeY = height;
            }
        }
    }
}
