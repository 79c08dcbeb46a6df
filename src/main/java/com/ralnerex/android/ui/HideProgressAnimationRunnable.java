/*
 * Hides the error layout and stops the spinner animation every time it runs, unlike
 * HideLoadingViewRunnable, which first checks visibility, shows the restored banner and starts a
 * timer.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

final class HideProgressAnimationRunnable implements Runnable {

    final MainActivity activity;
    
    HideProgressAnimationRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        View view = activity.findViewById(R.id.error_layout);
        view.setVisibility(View.GONE);
        ((AnimationDrawable)((ImageView)activity.findViewById(R.id.spinner_icon)).getDrawable()).stop();
    }
}
