/*
 * Describes a Facebook IM account by passing the FACEBOOK type and user to the base class and
 * answering capability queries. Every is...Supported check here returns false, while emoticons are
 * reported as needing surrounding spaces.
 */
package com.ralnerex.sdk.domain.account.im;

import com.ralnerex.sdk.domain.account.OnlineStatus;

/**
 * Facebook instant messaging account
 * 
 * 
 */
public class FacebookAccount extends AbstractIMAccount {

    /**
     * Package-private, so only code in this package can create instances.
     */
    FacebookAccount(String user) {
        super(IMType.FACEBOOK, user);
    }

    public boolean isOfflineMessageSupported() {
        return false;
    }

    public boolean isBlockBuddySupported() {
        return false;
    }

    public boolean isConferencingSupported() {
        return false;
    }

    public boolean isAddBuddySupported() {
        return false;
    }

    public boolean requiresEmoticonSpaces() {
        return true;
    }

    public boolean isDeleteBuddySupported() {
        return false;
    }

    /**
     * Always returns CUSTOM, whatever the account's actual state, because no other status is
     * computed here.
     */
    public OnlineStatus getUnifiedOnlineStatus() {
        return OnlineStatus.CUSTOM;
    }

    public boolean isChangeStatusSupported() {
        return false;
    }

}
