/*
 * Immutable pair of an account id and its IM type, fixed in the constructor and read only through
 * getters.
 */
package com.ralnerex.android.ui2;

import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

public final class AccountKey {

    private final IMType imType;
    private final String accountId;

    public AccountKey(String accountId, IMType imType) {
        this.accountId = accountId;
        this.imType = imType;
    }

    public final String getAccountId() {
        return accountId;
    }

    public final IMType getImType() {
        return imType;
    }
}
