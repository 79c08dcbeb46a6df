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
    // Shows the app-circle prompt, which offers removing the ads. Returning true marks the click as
    // handled.
    AppControl.getInstance().getNotificationControl().showPrompt(activity, AppControl.getInstance().getNotificationControl().getAppCirclePrompt());
    return true;
  }
}
