/*
 * Reports whether the stored logged_in_accounts string contains the XMSA type name plus a colon; a
 * missing key gives false.
 */
package com.ralnerex.android.ui2;

import android.content.SharedPreferences;

import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

public final class XmsaAccountCheck {

    public static boolean hasXmsaAccount(SharedPreferences prefs) {
        String prefix = IMType.XMSA.name() + ":";
        return prefs.getString("logged_in_accounts", "").contains(prefix);
    }

}
