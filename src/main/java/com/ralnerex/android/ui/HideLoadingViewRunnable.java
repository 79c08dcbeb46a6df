package com.ralnerex.android.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;

final class HideLoadingViewRunnable implements Runnable {

    final MainActivity activity;

    HideLoadingViewRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Acts only while the loading view is VISIBLE (0). It hides that view, shows the other one and
     * hides it again 5000 ms later.
     */
    public final void run() {
        View view = activity.findViewById(0x7f0700ab);
        if(view.getVisibility() == 0)
        {
            int delayInMillis = 5000;
            view.setVisibility(8);
            ((AnimationDrawable)((ImageView)activity.findViewById(0x7f0700ac)).getDrawable()).stop();
            activity.findViewById(0x7f0700ec).setVisibility(0);
            (new Timer()).schedule(new HideLoadingViewTask(this), delayInMillis);
        }
    }
}
