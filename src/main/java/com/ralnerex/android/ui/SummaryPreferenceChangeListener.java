/*
 * Shows the new value itself as the preference summary and always accepts the change.
 */
package com.ralnerex.android.ui;

import android.preference.Preference;

final class SummaryPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
  final SettingsActivity activity;

  SummaryPreferenceChangeListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    // String.valueOf turns a null value into the text "null".
    preference.setSummary(String.valueOf(newValue));
    return true;
  }
}
