/*
 * Runnable that sets an error message on a SignupActivity text field, so the error can be shown
 * from work posted to the UI thread.
 */
package com.ralnerex.android.ui;

import android.widget.EditText;

final class SetErrorRunnable implements Runnable {
  final SignupActivity activity;
  final EditText textField;
  final String message;

  SetErrorRunnable(SignupActivity activity, EditText textField, String message) {
    this.activity = activity;
    this.textField = textField;
    this.message = message;
  }

  @Override
  public final void run() {
    // A null message clears the field's error.
    textField.setError(message);
  }
}
