/*
 * Keeps SurveyActivity's age in step with the age input by reading the field after each edit; the
 * other two TextWatcher callbacks do nothing.
 */
package com.ralnerex.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class SurveyTextWatcher implements TextWatcher {
  final SurveyActivity activity;

  SurveyTextWatcher(SurveyActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    try {
      // Reads the input field and not the editable passed in; text that is empty or not a whole
      // number, e.g. "3a", leaves the previous age.
      activity.age = Integer.parseInt(activity.ageInput.getText().toString());
    } catch (NumberFormatException nfex) {
      // DO NOT change age value
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int after, int count) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
