package com.ralnerex.android.util.battery;

import android.content.SharedPreferences;

import com.ralnerex.sdk.domain.account.EAccount;

/**
 * Decides whether the connection runs in battery saving mode.
 */
public final class BatteryPolicy {

    private BatteryPolicy() {
    }

    /**
     * @param account     the signed-in master account (may be null)
     * @param preferences the app's preferences
     * @return true if the user turned battery saving on
     */
    public static boolean isBatterySavingEnabled(final EAccount account, final SharedPreferences preferences) {
        return preferences.getBoolean("batterysaving", false);
    }
}
