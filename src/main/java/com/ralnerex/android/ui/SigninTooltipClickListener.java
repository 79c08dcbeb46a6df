/*
 * Shows the sign-in tooltip beside a clicked account view with that account's id, on the side with
 * more room, and hides it after three seconds. Each click cancels the previous hide timer, so the
 * tooltip stays a full three seconds from the latest click. The position uses the view's offsets
 * within the account scroller and the top of the event layout.
 */
package com.ralnerex.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.ui2.AccountKey;

final class SigninTooltipClickListener implements View.OnClickListener {
  final SigninActivity activity;
  final AccountKey tipData;

  SigninTooltipClickListener(SigninActivity activity, AccountKey tipData) {
    this.activity = activity;
    this.tipData = tipData;
  }

  @Override
  public final void onClick(View v) {
    TextView affordance = (TextView) activity.findViewById(R.id.signin_tooltip_affordance);
    int viewLeft = v.getLeft();
    // viewRight is the gap between the view's right edge and the scroller's right edge. E.g.
    // scroller width 600 and a view spanning 100 to 200 give viewLeft 100 and viewRight 400, so
    // tooltip_right and left alignment are used.
    int viewRight = activity.accountScroller.getWidth() - v.getRight();
    final int bgResource;
    if (viewRight > viewLeft) {
      bgResource = R.drawable.tooltip_right;
    } else {
      bgResource = R.drawable.tooltip_left;
    }
    affordance.setBackgroundDrawable(activity.getResources().getDrawable(bgResource));
    affordance.setText(tipData.getAccountId());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // The tooltip's top sits two view heights above the event layout; it is clamped at 0 only on
    // the left-aligned branch.
    int topWay = activity.findViewById(R.id.signin_event_layout).getTop() - v.getHeight() * 2;
    if (viewRight > viewLeft) {
      // The left margin is reduced by pendingIndex plus 5; with viewLeft 100 and pendingIndex 0 it
      // becomes 95.
      viewLeft = viewLeft - activity.pendingIndex - 5;
      params.setMargins(Math.max(0, viewLeft), Math.max(0, topWay), 0, 0);
      params.addRule(RelativeLayout.ALIGN_LEFT, R.id.signin_event_layout);
    } else {
      final int leftWay = 0;
      final int topWay2 = topWay;
      final int rightWay = viewRight + activity.pendingIndex;
      params.setMargins(leftWay, topWay2, rightWay, 0);
      params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.signin_event_layout);
    }
    affordance.setLayoutParams(params);
    affordance.setVisibility(View.VISIBLE);
    HideTextViewRunnable hideRunnable = new HideTextViewRunnable(activity, affordance);
    // The earlier hide task is cleared before the new one is scheduled.
    activity.handler.removeCallbacksAndMessages(null);
    activity.handler.postDelayed(hideRunnable, 3000L);
  }
}
