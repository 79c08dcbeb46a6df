/*
 * Replaces the loading or error area with the restored banner. When the error layout is visible,
 * it hides that layout, stops the spinner animation, shows the restored layout and starts a timer
 * that hides the banner again after 5000 ms.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;

final class HideLoadingViewRunnable implements Runnable {

    final MainActivity activity;

    HideLoadingViewRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        View view = activity.findViewById(R.id.error_layout);
        // If the error layout is not visible, nothing changes: no banner is shown and no timer
        // starts.
        if(view.getVisibility() == View.VISIBLE)
        {
            int delayInMillis = 5000;
            view.setVisibility(View.GONE);
            ((AnimationDrawable)((ImageView)activity.findViewById(R.id.spinner_icon)).getDrawable()).stop();
            activity.findViewById(R.id.restored_layout).setVisibility(View.VISIBLE);
            (new Timer()).schedule(new HideLoadingViewTask(this), delayInMillis);
        }
    }
}
