/*
 * Describes a Hyves IM account with the HYVES type, reporting buzz as its only supported feature
 * among those overridden here.
 */
package com.ralnerex.sdk.domain.account.im;

/**
 * Hyves instant messaging account
 * 
 * 
 */
public class HyvesAccount extends AbstractIMAccount {

    HyvesAccount(String user) {
        super(IMType.HYVES, user);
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

    public boolean isDeleteBuddySupported() {
        return false;
    }

    /**
     * Returns true for both rooms and single contacts, because the isRoom flag is never read.
     */
    public boolean isBuzzSupported(boolean isRoom) {
        return true;
    }

    public boolean isChangeStatusSupported() {
        return false;
    }

}
