/*
 * Runnable that asks the sign-in activity to show its managed dialog with id 19.
 */
package com.ralnerex.android.ui;

final class ShowDialogRunnable2 implements Runnable {
  final AbstractSigninActivity activity;

  ShowDialogRunnable2(AbstractSigninActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.showDialog(19);
  }
}
