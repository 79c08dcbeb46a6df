package com.ralnerex.android.ui.ads2;

import android.app.Activity;

/**
 * Something the navigator can show over an activity. Each subclass decides how it is shown.
 */
public abstract class AdPrompt {

    abstract void show(Activity activity);
}
