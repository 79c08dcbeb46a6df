/*
 * Has SettingsActivity update the ringtone preference's summary whenever its value changes, and
 * accepts every new value.
 */
package com.ralnerex.android.ui;

import android.preference.Preference;
import android.preference.RingtonePreference;

final class RingtonePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
  final SettingsActivity activity;

  RingtonePreferenceChangeListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    // The casts require this listener to sit only on a RingtonePreference whose value is a String;
    // anything else throws ClassCastException.
    activity.updateRingtoneSummary((RingtonePreference) preference, (String) newValue);
    // Returning true lets the preference store the new value.
    return true;
  }
}
