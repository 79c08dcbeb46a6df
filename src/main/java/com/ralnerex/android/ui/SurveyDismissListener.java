/*
 * Button handler for a survey dialog that dismisses the dialog, whichever button was pressed.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class SurveyDismissListener implements DialogInterface.OnClickListener {
  final SurveyActivity activity;

  SurveyDismissListener(SurveyActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int view) {
    dialog.dismiss();
  }
}
