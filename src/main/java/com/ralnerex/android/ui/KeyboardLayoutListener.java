package com.ralnerex.android.ui;

import android.view.ViewTreeObserver;

//Hides the ad banner while the content view is shrunk to 40% or less of the root view height
final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final ChatActivity activity;
    
    KeyboardLayoutListener(ChatActivity activity) {
        this.activity = activity;
    }

    public final void onGlobalLayout() {
        // Without a banner, its visibility is never touched.
        if(activity.adsController.hasBanner()) {
            int heightDiff = activity.rootLayout.getRootView().getHeight() - activity.rootLayout.getHeight();
            int contentViewTop = activity.rootLayout.getRootView().getHeight();
            // The banner hides once the root layout has lost 60% or more of the root view height.
            // For example, a 1000px root view and a 350px layout give 650 >= 600, so it hides.
            boolean offScreen = heightDiff>=(int)(contentViewTop*0.6);
            activity.adsController.setBannerVisible(!offScreen);
        }
    } 
}
