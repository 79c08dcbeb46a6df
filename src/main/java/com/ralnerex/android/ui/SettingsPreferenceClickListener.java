package com.ralnerex.android.ui;

import android.preference.Preference;

import com.ralnerex.android.control.AppControl;

final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
  final SettingsActivity activity;

  SettingsPreferenceClickListener(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    // Opens the notification settings with the current settings. Returning true marks the click as
    // handled.
    AppControl.getInstance2().getNotificationControl().openSettings(activity, AppControl.getInstance2().getNotificationControl().getSettings());
    return true;
  }
}
