/*
 * Runnable that switches MyInfoDialog's photo from the loading animation to the final picture.
 * MyInfoDialog posts it to the UI thread.
 */
package com.ralnerex.android.ui;

final class ProgressHideTask implements Runnable {
  final MyInfoDialog dialog;

  ProgressHideTask(MyInfoDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    dialog.updatePhoto(false);
  }
}
