package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class PhotoPickerDialogClickListener implements DialogInterface.OnClickListener {
  final PhotoPickerActivity activity;

  PhotoPickerDialogClickListener(PhotoPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int choice) {
    // The first item (camera) passes 1 and the second (gallery) passes 2. Any other choice does
    // nothing.
    if (choice == 0) {
      activity.launchPicker(1);
    } else if (choice == 1) {
      activity.launchPicker(2);
    }
  }
}
