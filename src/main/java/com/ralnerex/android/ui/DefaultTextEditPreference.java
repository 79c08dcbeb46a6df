/*
 * Edit-text preference that fills its dialog's text box with the default username string from
 * resources when the preference has no stored text yet. SettingsActivity's application context
 * supplies the string.
 */
package com.ralnerex.android.ui;

import android.content.Context;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.EditText;

import com.ralnerex.android.R;

final class DefaultTextEditPreference extends EditTextPreference {
  final SettingsActivity activity;

  DefaultTextEditPreference(SettingsActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  protected final void onAddEditTextToDialogView(View dialogView, EditText editText) {
      // Only a null text gets the default; a stored value, even an empty one, is left as it is.
      if (this.getText() == null) {
          editText.setText(activity.getApplicationContext().getString(R.string.setting_username_default));
      }
      super.onAddEditTextToDialogView(dialogView, editText);
  }
}
