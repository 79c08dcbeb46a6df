/*
 * Runnable that hides a given text view. SigninTooltipClickListener posts it with a delay to hide
 * the sign-in tooltip.
 */
package com.ralnerex.android.ui;

import android.view.View;
import android.widget.TextView;

final class HideTextViewRunnable implements Runnable {
  final SigninActivity activity;
  private final TextView textView;

  HideTextViewRunnable(SigninActivity activity, TextView textView) {
    this.activity = activity;
    this.textView = textView;
  }

  @Override
  public final void run() {
    // INVISIBLE keeps the view's layout space, unlike GONE.
    textView.setVisibility(View.INVISIBLE);
  }
}
