/*
 * When the photo picker dialog is cancelled, reports the cancel to PhotoPickerActivity first and
 * then has it cancel and finish.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class PhotoPickerCancelListener implements DialogInterface.OnCancelListener {
  final PhotoPickerActivity activity;

  PhotoPickerCancelListener(PhotoPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    activity.onCancelled();
    activity.cancelAndFinish();
  }
}
