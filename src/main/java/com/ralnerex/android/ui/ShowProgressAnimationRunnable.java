package com.ralnerex.android.ui;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

final class ShowProgressAnimationRunnable implements Runnable {
    
    final MainActivity activity;

    ShowProgressAnimationRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * start has no effect while the animation is running, so stopping first restarts it from the
     * first frame.
     */
    public final void run() {
        activity.findViewById(0x7f0700ab).setVisibility(0);
        ImageView imageview = (ImageView)activity.findViewById(0x7f0700ac);
        ((AnimationDrawable)imageview.getDrawable()).stop();
        ((AnimationDrawable)imageview.getDrawable()).start();
    }
}
