package com.ralnerex.sdk.domain.account.im;

import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.contact.Contact2;

import java.util.Iterator;

/**
 * Account on one IM network. It holds the contacts, the priority and the per-network feature flags
 * callers use to adapt behaviour.
 */
public interface IMAccount extends Account
{

	// Central setters
	public void setAwayMessage(String awayMessage);

	public void setStatusMessage(String statusMessage);

	public void setPersonalMessage(String personalMessage);

	public void setPriority(int priority);

	public void setOnlineStatus(OnlineStatus status);

	public void addContact(Contact2 contact);

	public void setDisplayName(String displayName);

	public void setUserId(String accountId);

	public void setDisabled(boolean disabled);

	public Contact2 findContact(String contactId) ;

	public boolean supportsPresenceSync(final boolean facebookConnectType);

	// Central getters

	public int getPriority();

	/**
	 * The priority as it was before the latest setPriority call.
	 */
	public int getPreviousPriority();

	/**
	 * Name used to identify this account: the display name when enabled, otherwise the user id
	 * 
	 * @return login name
	 */
	public String getLoginName();

	public Iterator<Contact2> iterateContacts();

	public void reset();

	// Central checkers

	public boolean isDisabled();

	// Protocol-specific fields

	public IMAccount$IMType getType();

	public boolean supportsGroups();

	public boolean supportsVoice();

	public boolean supportsFileTransfer();

	public boolean requiresExtraAuth();

	public boolean supportsPresenceText();

	public boolean supportsBuddyIcons();

	public boolean supportsRemoteLogout();

}
