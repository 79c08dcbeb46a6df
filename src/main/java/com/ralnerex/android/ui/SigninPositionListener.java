/*
 * When a position is selected, stores its index in the sign-in activity's pendingIndex, hides the
 * tooltip and cancels any pending handler work.
 */
package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.R;

final class SigninPositionListener implements PositionListener {
  final SigninActivity activity;

  SigninPositionListener(SigninActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onPositionSelected(int selectedPosition) {
    activity.pendingIndex = selectedPosition;
    activity.findViewById(R.id.signin_tooltip_affordance).setVisibility(View.INVISIBLE);
    // A null token removes every callback and message on the handler, including a pending
    // HideTextViewRunnable.
    activity.handler.removeCallbacksAndMessages(null);
  }
}
