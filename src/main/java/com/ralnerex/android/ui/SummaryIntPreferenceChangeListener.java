/*
 * Parses the new value as an integer timeout and has SettingsActivity build the preference's
 * summary from it; the change is always accepted.
 */
package com.ralnerex.android.ui;

import android.preference.Preference;

final class SummaryIntPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
  final SettingsActivity activity;

  SummaryIntPreferenceChangeListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    // String.valueOf runs first, so both a String and a number parse, e.g. "30" gives 30; text
    // that is not numeric throws NumberFormatException.
    Integer timeout = Integer.valueOf(String.valueOf(newValue));
    activity.setTimeoutSummary(preference, timeout);
    return true;
  }
}
