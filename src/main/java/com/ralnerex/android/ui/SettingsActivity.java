/*
 * Shows the app's preferences, built from an XML resource plus entries added in code according to
 * the device and push state. With a vibrator, vibration mode and length entries are added. Without
 * push, a battery-saving checkbox is added; with push, a timeout, auto-away and auto-reply group
 * is added that is enabled only when a push registration exists. onStart attaches change
 * listeners, fills summaries through the helper methods and then snapshots all stored values, and
 * onStop compares against that snapshot and logs each changed key with its old and new value.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.format.DateFormat;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.C2DMPushControl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class SettingsActivity extends PreferenceActivity {
  /**
   * Copy of all stored preferences taken at the end of onStart, which onStop compares against.
   */
  private Map<String, ?> initialPrefs;
  private SharedPreferences prefs;

  /**
   * Maps auto-away minutes to a summary string, with -1 and any unlisted value showing
   * R.string.none, and enables auto_reply only when auto-away is on. onStart calls this only when
   * set_as_away exists, and onCreate adds that preference together with auto_reply.
   */
  void setAwaySummary(Preference preference, Integer setting) {
    int summaryId = R.string.none;
    // Unboxing a null Integer here would throw NullPointerException.
    switch (setting) {
      case -1:
        break;
      case 5:
        summaryId = R.string.autoaway_five_min;
        break;
      case 10:
        summaryId = R.string.autoaway_ten_min;
        break;
      case 15:
        summaryId = R.string.autoaway_fifteen_min;
        break;
      case 30:
        summaryId = R.string.autoaway_thirty_min;
        break;
      case 60:
        summaryId = R.string.autoaway_sixty_min;
        break;
    }

    if (setting == -1) {
      // auto-away is disabled, disable auto-reply as well
      getPreferenceManager().findPreference("auto_reply").setEnabled(false);
    } else {
      // auto-away is enabled, re-enable auto-reply
      getPreferenceManager().findPreference("auto_reply").setEnabled(true);
    }
    preference.setSummary(summaryId);
  }

  /**
   * An empty string means no sound was chosen and shows "none"; null means nothing is stored and
   * resolves to the default notification sound. If the ringtone cannot be loaded, the summary is
   * left unchanged.
   */
  void updateRingtoneSummary(RingtonePreference preference, String uri) {
    if ("".equals(uri)) {
      preference.setSummary(R.string.none);
    } else {
      Uri url = uri != null ? Uri.parse(uri) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      Ringtone ringtone = RingtoneManager.getRingtone(this, url);
      if (ringtone != null) {
        preference.setSummary(ringtone.getTitle(this));
      }
    }
  }

  /**
   * Only 60, 720 and Integer.MAX_VALUE have their own strings; every other value falls back to the
   * fifteen-minute string, so the "5" default read in onStart shows that string.
   */
  static void setTimeoutSummary(Preference preference, Integer setting) {
    int summaryId = R.string.autoaway_fifteen_min;
    switch (setting) {
      case 60:
        summaryId = R.string.autoaway_sixty_min;
        break;
      case 720:
        summaryId = R.string.push_timeout_twelve_hour;
        break;
      case Integer.MAX_VALUE:
        summaryId = R.string.push_timeout_disabled;
        break;
    }
    preference.setSummary(summaryId);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration follows super.onCreate here and is undone in onDestroy.
    AppControl.create(getApplicationContext()).registerActivity(this);
    addPreferencesFromResource(R.xml.preferences);
    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference("notification_settings");

    // vibration
    if (AppControl.getInstance().getAppInfo().hasVibrator()) {
      ListPreference vibration = new ListPreference(this);
      vibration.setKey("vibration_mode");
      vibration.setTitle(getApplicationContext().getString(R.string.vibrator_mode));
      vibration.setSummary(getApplicationContext().getString(R.string.vibrator_mode_description));
      // The default comes from the boolean "vibration" preference: true becomes "1" and false
      // becomes "0".
      vibration.setDefaultValue(prefs.getBoolean("vibration", true) ? "1" : "0");
      vibration.setEntries(R.array.vibration_mode);
      vibration.setEntryValues(R.array.vibration_mode_value);
      notificationsCategory.addPreference(vibration);

      ListPreference vibrationLength = new ListPreference(this);
      vibrationLength.setKey("vibration_length");
      vibrationLength.setTitle(getApplicationContext().getString(R.string.vibrator_length));
      vibrationLength.setSummary(getApplicationContext().getString(R.string.vibrator_length_description));
      vibrationLength.setEntries(R.array.vibration_length);
      vibrationLength.setEntryValues(R.array.vibration_length_value);
      vibrationLength.setDefaultValue(String.valueOf(250));
      notificationsCategory.addPreference(vibrationLength);

      // Disable the length setting of the vibration pattern if there is no
      // vibration
      vibrationLength.setEnabled(Integer.valueOf(vibration.getValue()).intValue() != 0);
    }

    PreferenceCategory statusCategory = new PreferenceCategory(this);
    statusCategory.setTitle(getApplicationContext().getString(R.string.pref_general_networkstatus_category));
    getPreferenceScreen().addPreference(statusCategory);
    getPreferenceScreen().setOrder(Integer.MAX_VALUE);

    // Without push the battery-saving checkbox is offered; with push the status category gets the
    // push settings instead.
    if (!AppControl.getInstance().isPushEnabled()) {
      CheckBoxPreference powerSave = new CheckBoxPreference(getApplicationContext());
      powerSave.setKey("batterysaving");
      powerSave.setTitle(getApplicationContext().getString(R.string.pref_power_save));
      powerSave.setSummaryOff(R.string.pref_about_disabled);
      powerSave.setSummaryOn(R.string.pref_about_enabled);
      powerSave.setDefaultValue(true);
      statusCategory.addPreference(powerSave);
    } else {
      ListPreference autoAway = new ListPreference(this);
      autoAway.setKey("set_as_away");
      autoAway.setTitle(getApplicationContext().getString(R.string.pref_about_autoaway_title));
      autoAway.setSummary(getApplicationContext().getString(R.string.autoaway_five_min));
      autoAway.setEntries(R.array.autoaway_choices);
      autoAway.setEntryValues(R.array.autoaway_values);
      autoAway.setDialogTitle(getApplicationContext().getString(R.string.pref_about_autoaway_title));
      autoAway.setDefaultValue("-1");

      EditTextPreference autoReply = new DefaultTextEditPreference(this, this);
      autoReply.setKey("auto_reply");
      autoReply.setTitle(getApplicationContext().getString(R.string.pref_about_autoreply_title));
      autoReply.setSummary(null);
      autoReply.setDialogTitle(getApplicationContext().getString(R.string.pref_about_autoreply_title));
      autoReply.setDefaultValue(null);

      ListPreference timeout = new ListPreference(this);
      timeout.setKey("push_timeout");
      timeout.setTitle(getApplicationContext().getString(R.string.push_timeout));
      timeout.setSummary(getApplicationContext().getString(R.string.autoaway_five_min));
      timeout.setEntries(R.array.push_timeout_entries);
      timeout.setEntryValues(R.array.push_timeout_values);
      timeout.setDialogTitle(getApplicationContext().getString(R.string.push_timeout));
      timeout.setDefaultValue(C2DMPushControl.DEFAULT_PUSH_TIMEOUT);

      // The order of addition fixes the display order: timeout, auto-away, then auto-reply.
      statusCategory.addPreference(timeout);
      statusCategory.addPreference(autoAway);
      statusCategory.addPreference(autoReply);

      // The push settings remain listed but are enabled only once a push registration exists.
      if (AppControl.getInstance().hasPushRegistration()) {
        statusCategory.setEnabled(true);
      } else {
        statusCategory.setEnabled(false);
      }
    }
    // The removeads preference has to be defined in the XML. When ads are removed until a date,
    // the summary shows that date in the medium date format.
    Preference removeAds = getPreferenceManager().findPreference("removeads");
    removeAds.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this));
    AppControl app = AppControl.getInstance();
    Date adFreeUntil = app.getAdControl().getAdFreeExpiry();
    if (adFreeUntil != null) {
      removeAds.setSummary(getString(R.string.ads_removed,
          DateFormat.getMediumDateFormat(getApplicationContext()).format(adFreeUntil)));
    }

    RingtonePreference sound = (RingtonePreference) findPreference("notification_sound");
    sound.setOnPreferenceChangeListener(new RingtonePreferenceChangeListener(this));
    // A sound that was never stored reads as null, which updateRingtoneSummary shows as the
    // default notification sound.
    updateRingtoneSummary(sound, prefs.getString("notification_sound", null));
  }

  @Override
  protected final void onDestroy() {
    super.onDestroy();
    // An IllegalStateException from unregistering is swallowed so destruction still completes.
    try {
      AppControl.getInstance().unregisterActivity(this);
    } catch (IllegalStateException e) {
      // ignored
    }
  }

  @Override
  public final boolean onSearchRequested() {
    return false;
  }

  @Override
  protected final void onStart() {
    super.onStart();

    // autoaway settings
    Integer setting = Integer.valueOf(prefs.getString("set_as_away", "-1"));
    Preference autoAway = getPreferenceManager().findPreference("set_as_away");
    if (autoAway != null) {
      autoAway.setOnPreferenceChangeListener(new StatusPreferenceChangeListener(this));
      setAwaySummary(autoAway, setting);
    }

    // autoreply settings
    Preference autoReply = getPreferenceManager().findPreference("auto_reply");
    if (autoReply != null) {
      autoReply.setOnPreferenceChangeListener(new SummaryPreferenceChangeListener(this));
      autoReply.setSummary(prefs.getString("auto_reply", null));
    }

    // timeout settings
    setting = Integer.valueOf(prefs.getString("push_timeout", "5"));
    Preference timeout = getPreferenceManager().findPreference("push_timeout");
    if (timeout != null) {
      timeout.setOnPreferenceChangeListener(new SummaryIntPreferenceChangeListener(this));
      setTimeoutSummary(timeout, setting);
    }

    // Find vibrator preference
    Preference vibrationMode = getPreferenceManager().findPreference("vibration_mode");
    Preference vibrationLength = getPreferenceManager().findPreference("vibration_length");
    if (vibrationMode != null) {
      // Switches the length preference on and off when the vibration mode changes.
      vibrationMode.setOnPreferenceChangeListener(new ToggleEnabledPreferenceChangeListener(this, vibrationLength));
    }

    FlurryLogger.getInstance().startSession(this);
    FlurryLogger.getInstance().logEvent(EventType.ACT_SETTINGS);
    // Taken after the listeners are attached and copied into a new map, so edits made on the
    // screen show up as differences in onStop.
    initialPrefs = new HashMap<String, Object>(prefs.getAll());

  }

  @Override
  protected final void onStop() {
    super.onStop();
    FlurryLogger.getInstance().endSession(this);
    Map<String, ?> currentPrefs = prefs.getAll();
    Map<String, String> modifiedPrefs = new TreeMap<String, String>();
    // Only keys that are present now with a non-null value different from the snapshot are logged,
    // as "old -> new". A newly set key reads "null -> value", and removed keys are not reported.
    // For example, push_timeout going from "5" to "60" logs "5 -> 60", and the TreeMap orders the
    // keys alphabetically.
    for (String key : currentPrefs.keySet()) {
      Object currentPref = currentPrefs.get(key);
      Object oldPref = initialPrefs.get(key);
      if (currentPref != null && !currentPref.equals(oldPref)) {
        modifiedPrefs.put(key, oldPref + " -> " + currentPref);
      }
    }
    FlurryLogger.getInstance().logEvent(EventType.SETTINGS_CHANGED, modifiedPrefs);
  }
}
