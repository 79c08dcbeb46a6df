/*
 * Shows the error layout and restarts the spinner's frame animation.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

final class ShowProgressAnimationRunnable implements Runnable {
    
    final MainActivity activity;

    ShowProgressAnimationRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        activity.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        // stop comes before start because start does nothing while an AnimationDrawable is already
        // running, so only the pair makes the animation begin again from its first frame.
        ImageView imageview = (ImageView)activity.findViewById(R.id.spinner_icon);
        ((AnimationDrawable)imageview.getDrawable()).stop();
        ((AnimationDrawable)imageview.getDrawable()).start();
    }
}
