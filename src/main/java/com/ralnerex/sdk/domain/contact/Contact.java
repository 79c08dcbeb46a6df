/*
 * Holds one contact's identity and presence state. The account and name are fixed at construction
 * and define equality and hashing, with the name compared ignoring case. Everything else (status,
 * display name, status message, picture, typing, hidden, blocked) can be changed by setters.
 * ContactGroup.addContact sets the contactGroup field, and ContactGroup removal clears it, so the
 * contact knows which leaf group currently holds it.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;

public final class Contact {

    /**
     * Starts as OFFLINE, set by the constructor.
     */
    private OnlineStatus status;
    private String displayName = "";
    private String statusMessage = "";
    /**
     * NameGrouper buckets by this group's name, so it must be set before the contact is added
     * under a name grouping.
     */
    private Group group;
    private String displayPicture;
    /**
     * The leaf ContactGroup holding this contact, or null. ContactGroup.addContact reads it to
     * remove the contact from its old leaf before inserting it again.
     */
    private ContactGroup contactGroup;
    private boolean typing;
    private boolean hidden;
    private boolean blocked = false;
    /**
     * Together with name, this is the identity used by equals, hashCode and toString; the
     * constructor guarantees neither is null.
     */
    private final IMAccount account;
    private final String name;
    private boolean persistent;

    public Contact(IMAccount account, String name) {
        this(account, name, false);
    }

    /**
     * A null account or name is rejected with IllegalArgumentException. The display name starts
     * out equal to the name.
     */
    public Contact(IMAccount account, String name, boolean persistent) {
        if (account == null || name == null) {
            throw new IllegalArgumentException();
        }
        this.name = name;
        this.account = account;
        this.persistent = persistent;
        this.displayName = name;
        this.status = OnlineStatus.OFFLINE;
    }

    public final String getName() {
        return name;
    }

    public final void setOnlineStatus(OnlineStatus status) {
        if (this.status != status) {
            this.status = status;
        }
    }

    public final void setContactGroup(ContactGroup contactGroup) {
        this.contactGroup = contactGroup;
    }

    public final void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Null or empty input restores the default: after setDisplayName(""), getDisplayName() returns
     * the same value as getName().
     */
    public final void setDisplayName(String displayName) {
        if (displayName != null && !displayName.equals("")) {
            this.displayName = displayName;
        }
        else if (displayName == null || displayName.equals("")) {
            this.displayName = name;
        }

    }

    public final void setBlocked(boolean blocked) {
        if (this.blocked != blocked) {
            this.blocked = blocked;
        }
    }

    public final IMAccount getAccount() {
        return account;
    }

    public final void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public final void setTyping(boolean typing) {
        this.typing = typing;
    }

    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Null is ignored and the previous message is kept; an empty string is accepted and clears it.
     */
    public final void setStatusMessage(String statusMessage) {
        if (statusMessage != null) {
            this.statusMessage = statusMessage;
        }
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final OnlineStatus getStatus() {
        return status;
    }

    public final String getDisplayPicture() {
        return displayPicture;
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    public final Group getGroup() {
        return group;
    }

    public final ContactGroup getContactGroup() {
        return contactGroup;
    }

    public final boolean isTyping() {
        return typing;
    }

    /**
     * A blocked contact's messages are dropped.
     */
    public final boolean isBlocked() {
        return blocked;
    }

    /**
     * Same as getAccount.
     */
    public final IMAccount getIMAccount() {
        return account;
    }

    /**
     * Same as setStatusMessage.
     */
    public final void setAwayMessage(String awayMessage) {
        setStatusMessage(awayMessage);
    }

    /**
     * @param obj
     * @return true if obj is an equal contact, based on the identifying account and unique name
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Contact other = (Contact) obj;
        if (account == null) {
            if (other.account != null) {
                return false;
            }
        }
        else if (!account.equals(other.account)) {
            return false;
        }
        // Names match ignoring case, so "Bob" and "bob" on the same account are equal contacts.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!name.toLowerCase().equals(other.name.toLowerCase())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((account == null) ? 0 : account.hashCode());
        // The name is lowercased here just as in equals, so contacts that are equal also hash
        // alike.
        result = prime * result + ((name == null) ? 0 : name.toLowerCase().hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // The account key and the name are joined with the Unicode replacement character as
        // separator.
        return IMAccountFactory.getAccountKey(account) + '\ufffd' + name;
    }
}
