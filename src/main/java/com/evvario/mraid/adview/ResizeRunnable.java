/*
 * Moves the ad into a new AdContainer holding the close button, places it at the ad's current
 * position plus the offsets, and adds it to the activity's content view. From DEFAULT it first
 * records the original size and parent; from other states it may stack the previous layout. It
 * leaves the state RESIZED and core.view set to adView.
 */
package com.evvario.mraid.adview;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvario.mraid.interfaces.AdViewCoreInterface.ViewState;

/**
 * Does the work for converting an AdViewCore to a resized view.
 */
class ResizeRunnable implements Runnable {
    final AdViewCore core;
    final AdView adView;
    final String customClosePosition;
    final int offsetX, offsetY;
    final boolean dontStack,  allowOffscreen;
    final int width, height;

    ResizeRunnable(AdViewCore core, AdView adView, String customClosePosition, int offsetX, int offsetY, boolean dontStack, boolean allowOffscreen, int width, int height) {
        this.core = core;
        this.adView = adView;
        this.customClosePosition = customClosePosition;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.dontStack = dontStack;
        this.allowOffscreen = allowOffscreen;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run () {
        ViewGroup parent = (ViewGroup)core.getParent();

        // Without a parent nothing is changed, so the state and layout stay as they were.
        if (parent == null) {
            Log.e("MRAID","Couldn't get view parent of adview. resize failed");
            return;
        }

        parent.removeView(adView);
        // The content view is looked up once and reused; the cast requires the ad context to be an
        // Activity.
        if (core.masterParent == null)
            core.masterParent = (ViewGroup)((Activity)core.getAdContext()).getWindow().findViewById(android.R.id.content);

        RelativeLayout closeButtonParent = (RelativeLayout)core.buttonClose.getParent();

        // Android lets a view have only one parent, so the close button's layout is detached
        // before AdContainer takes it.
        if (closeButtonParent.getParent() != null)
            ((ViewGroup)closeButtonParent.getParent()).removeView(closeButtonParent);

        // The frame is static, so it replaces any earlier one and is the same frame
        // ExpandedCloseRunnable clears and ReparentRunnable fills.
        AdViewCore.mExpandedFrame = new AdContainer(core.getAdContext(), adView, closeButtonParent, customClosePosition);

        String strRepo = "Repositioning ad to x:"+(offsetX+core.currentX)+" y:"+(offsetY+(core.currentY-core.getStatusBarHeight()));
        // X is offset plus currentX, while Y also subtracts the status bar height; with offsetY
        // 10, currentY 300 and a 75 pixel bar the frame sits at Y 235.
        AdViewCore.mExpandedFrame.setTranslationX(offsetX+core.currentX);
        AdViewCore.mExpandedFrame.setTranslationY(offsetY+(core.currentY-core.getStatusBarHeight()));

        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        if (core.mViewState.equals(ViewState.DEFAULT)) {
            core.mOldHeight = layoutParams.height;
            core.mOldWidth = layoutParams.width;
            core.parentView = parent;
        } else {
            // Just store the old resize config
            if (! dontStack) {
                MRaid2ResizeConfig previousConfig = new MRaid2ResizeConfig();

                previousConfig.setWidth(layoutParams.width);
                previousConfig.setHeight(layoutParams.height);
                previousConfig.setCustomClosePosition(customClosePosition);
                previousConfig.setAllowOffscreen(allowOffscreen);
                previousConfig.setOffsetX(offsetX);
                previousConfig.setOffsetY(offsetY);

                core.resizeStack.addFirst(previousConfig);
            }
        }

        layoutParams.width = width;
        layoutParams.height = height;

        core.masterParent.addView(AdViewCore.mExpandedFrame);
        core.requestLayout();
        core.mViewState = ViewState.RESIZED;
        core.buttonClose.setVisibility(View.VISIBLE);

        core.view = adView;
    }
}
