package com.ralnerex.android.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

final class HideProgressAnimationRunnable implements Runnable {

    final MainActivity activity;
    
    HideProgressAnimationRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Sets the view GONE (8) and stops its animation. Both views must exist, because nothing
     * checks for null.
     */
    public final void run() {
        View view = activity.findViewById(0x7f0700ab);
        view.setVisibility(8);
        ((AnimationDrawable)((ImageView)activity.findViewById(0x7f0700ac)).getDrawable()).stop();
    }
}
