/*
 * Converts the new away-status value to an Integer and has SettingsActivity update the summary
 * from it. Every value is accepted.
 */
package com.ralnerex.android.ui;

import android.preference.Preference;

final class StatusPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
  final SettingsActivity activity;

  StatusPreferenceChangeListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    // A value whose text is not a decimal integer throws NumberFormatException here.
    Integer status = Integer.valueOf(String.valueOf(newValue));
    activity.setAwaySummary(preference, status);
    return true;
  }
}
