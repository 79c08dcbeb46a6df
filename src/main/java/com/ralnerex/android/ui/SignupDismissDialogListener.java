/*
 * Dialog button handler that dismisses the sign-up activity's managed dialog with id 4, whichever
 * button was pressed.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class SignupDismissDialogListener implements DialogInterface.OnClickListener {
  final SignupActivity activity;

  SignupDismissDialogListener(SignupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.dismissDialog(4);
  }
}
