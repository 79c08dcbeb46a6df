/*
 * Applies one account event to a MyInfoDialog. MyInfoDialog posts it to the UI thread through
 * runOnUiThread. A picture request switches the photo to the loading animation, picture success or
 * failure shows the final image, and account or profile updates refresh the dialog's fields.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;

/** Runnable task for handling account events */
final class AccountEventTask implements Runnable {
  final MyInfoDialog dialog;
  final AccountEvent event;

  AccountEventTask(MyInfoDialog dialog, AccountEvent event) {
    this.dialog = dialog;
    this.event = event;
  }

  @Override
  public final void run() {
    // Event types not listed here match no case and do nothing.
    switch ((AccountEvent.Type) event.getType()) {
      case EA_SET_DISPLAY_PICTURE_REQUESTED:
        dialog.updatePhoto(true);
        break;
      case EA_SET_DISPLAY_PICTURE_OK:
      case EA_SET_DISPLAY_PICTURE_FAILED:
        dialog.updatePhoto(false);
        break;
      case EA_ACCOUNT_UPDATED:
      case EA_PROFILE_UPDATED:
        // While the loading animation shows, the cache is asked for the bitmap keyed by the
        // account's status message; the result is not used here.
        if (dialog.isPhotoLoading()) {
          String statusMessage = AppControl.getInstance().getAccountControl().getCurrentAccountInfo().getStatusMessage();
          if (statusMessage != null) {
            AppControl.getInstance().getDataStore().getFullImageCache().getBitmap(statusMessage);
          }
        }
        // Fields are refreshed only while the dialog is on screen.
        if (dialog.isShowing()) {
          dialog.refreshFields();
        }
        break;
    }
  }
}
