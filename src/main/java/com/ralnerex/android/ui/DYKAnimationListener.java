/*
 * Keeps the view's suppressed flag set for the length of an animation: true when it starts, false
 * when it ends. Repeats leave the flag unchanged.
 */
package com.ralnerex.android.ui;

import android.view.animation.Animation;

final class DYKAnimationListener implements Animation.AnimationListener {
    
    final DYKView view;
    
    DYKAnimationListener(DYKView dykview) {
        view = dykview;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.suppressed = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.suppressed = true;
    }
}
