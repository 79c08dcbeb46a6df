/*
 * Enables or disables a dependent preference from a numeric setting. Zero disables it and shows
 * the "false" summary; any other number enables it with the normal summary. Every change is
 * accepted.
 */
package com.ralnerex.android.ui;

import android.preference.Preference;

import com.ralnerex.android.R;

final class ToggleEnabledPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
  final SettingsActivity activity;
  final Preference togglePreference;

  ToggleEnabledPreferenceChangeListener(SettingsActivity activity, Preference togglePreference) {
    this.activity = activity;
    this.togglePreference = togglePreference;
  }

  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue) {
    // The value must be a String holding a decimal integer, e.g. "0" gives disabled and "15" gives
    // enabled; other input throws an exception.
    int timeout = Integer.valueOf((String) newValue);
    boolean enabled = timeout != 0;
    String summary = enabled ? activity.getString(R.string.setting_display_font_current) : activity.getString(R.string.setting_display_font_current_false);
    preference.setSummary(summary);
    togglePreference.setEnabled(enabled);
    return true;
  }
}
