/*
 * Describes a RalneRex IM account with the RALNEREX type, turning off offline messages, blocking
 * and conferencing and leaving every other capability answer to the base class.
 */
package com.ralnerex.sdk.domain.account.im;

/**
 * RalneRex instant messaging account
 * 
 * 
 */
public class RalneRexIMAccount extends AbstractIMAccount {

    RalneRexIMAccount(String user) {
        super(IMType.RALNEREX, user);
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
}
