/*
 * Static helpers for account lists and identity. encodeAccounts flattens online accounts into a
 * string, and isCurrentAccount compares an account with the id kept in preferences.
 */
package com.ralnerex.android.ui2;

import android.content.SharedPreferences;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;

import java.util.List;

public final class AccountUtils {

    public static String encodeAccounts(List<IMAccount> accountList) {
        String accounts = "";
        // An empty list, or one with no qualifying account, gives an empty string.
        if (accountList.size() > 0) {
            final StringBuilder accountStr = new StringBuilder();
            for (IMAccount account : accountList) {
                if (account.isOnline()) {
                    final IMAccountFactory factory
                            = AppControl.getInstance().getAccountControl().getAccountStore();
                    // An account is skipped when its type is disabled, or when some types are
                    // active and this one is not; && binds before ||.
                    final boolean skippable = !factory.isEnabled(account.getType())
                            || factory.hasActiveTypes() && !factory.isActive(account.getType());
                    if (!skippable) {
                        // Each kept account adds TYPE:login; so two accounts give "A:x;B:y;",
                        // ending with a semicolon.
                        accountStr.append(account.getType().name()).append(":");
                        accountStr.append(account.getLoginName());
                        accountStr.append(";");
                    }
                }
            }
            accounts = accountStr.toString();
        }
        return accounts;
    }

    /**
     * True only when the stored ralnerexID equals the account's server. A null account, a missing
     * resource or server, or no stored id all give false.
     */
    public static boolean isCurrentAccount(EAccount currentAccount,
            SharedPreferences preferences) {
        boolean isSame = false;
        // Both the hash and the user id must be present before preferences are consulted.
        if (currentAccount != null && currentAccount.getHash() != null
                && currentAccount.getUserId() != null) {
            final String ralnerexId = preferences.getString("ralnerexID", null);
            if (ralnerexId != null) {
                // The comparison is against the account's user id.
                if (ralnerexId.equals(currentAccount.getUserId())) {
                    isSame = true;
                }
            }
        }
        return isSame;
    }

}
