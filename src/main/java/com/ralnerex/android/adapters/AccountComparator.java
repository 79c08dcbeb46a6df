/*
 * Orders IM accounts for the account list: XMSA accounts sort before all others, and within each
 * group login names compare without regard to case.
 */
package com.ralnerex.android.adapters;

import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.Comparator;

final class AccountComparator implements Comparator {

    AccountComparator(AccountListAdapter accountlistadapter) {
        adapter = accountlistadapter;
    }

    public final int compare(Object obj, Object obj1) {
        IMAccount imaccount = (IMAccount) obj;
        IMAccount imaccount1 = (IMAccount) obj1;
        // Returns -1 when only the first account is XMSA.
        if (imaccount.getType() == com.ralnerex.sdk.domain.account.im.IMAccount.IMType.XMSA && imaccount1.getType() != com.ralnerex.sdk.domain.account.im.IMAccount.IMType.XMSA) {
            return -1;
        }
        // This is the mirror case, where only the second account is XMSA. Otherwise both or
        // neither are XMSA, so the login name decides; for example, "bob" against "Amy" gives a
        // positive result, which puts Amy first.
        if (imaccount1.getType() == com.ralnerex.sdk.domain.account.im.IMAccount.IMType.XMSA && imaccount.getType() != com.ralnerex.sdk.domain.account.im.IMAccount.IMType.XMSA) {
            return 1;
        } else {
            return imaccount.getLoginName().compareToIgnoreCase(imaccount1.getLoginName());
        }
    }

    final AccountListAdapter adapter;
}
