/*
 * Sets up process-wide state at application start: after the base setup it loads the defaults from
 * R.xml.preferences and gives EmoticonManager the app's Resources.
 */
package com.ralnerex.android;

import android.preference.PreferenceManager;

import com.ralnerex.android.commons.RalneRexApplication;
import com.ralnerex.android.emoticons.EmoticonManager;

/**
 * The Application.
 */
public final class ChatApplication extends RalneRexApplication {

    /* (non-Javadoc)
     * @see com.ralnerex.android.commons.RalneRexApplication#onCreate()
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // With readAgain set to false, defaults are written only once, so values the user has
        // already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        EmoticonManager.setResources(this.getResources());
    }
}
