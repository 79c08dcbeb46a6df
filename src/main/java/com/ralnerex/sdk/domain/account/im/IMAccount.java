package com.ralnerex.sdk.domain.account.im;

import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.contact.Group;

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

	public void setPassword(String password);

	public void setPriority(int priority);

	public void setOnlineStatus(OnlineStatus status);

	public void addContact(Group contact);

	public void setDisplayName(String displayName);

	public void setUserId(String accountId);

	public void setDisabled(boolean disabled);

	public Group findContact(String contactId) ;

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

	public Iterator<Group> iterateContacts();

	public void reset();

	// Central checkers

	public boolean isDisabled();

	// Protocol-specific fields

	public IMAccount.IMType getType();

	public boolean supportsGroups();

	public boolean supportsVoice();

	public boolean supportsFileTransfer();

	public boolean requiresExtraAuth();

	public boolean supportsPresenceText();

	public boolean supportsBuddyIcons();

	public boolean supportsRemoteLogout();

	/**
	 * The status the account signs in with: getOnlineStatus.
	 */
	public default OnlineStatus getInitialStatus() {
		return getOnlineStatus();
	}

	/**
	 * Whether the account signs in automatically: isOnline.
	 */
	public default boolean isSignIn() {
		return isOnline();
	}

	/**
	 * The name shown for the account, e.g. as a contact group label: getLoginName.
	 */
	public default String getName() {
		return getLoginName();
	}

	/**
	 * Same as getType.
	 */
	public default IMAccount.IMType getImType() {
		return getType();
	}

	/**
	 * The display picture is kept as the status message.
	 */
	public default String getDisplayPicture() {
		return getStatusMessage();
	}

	/**
	 * Same as setStatusMessage.
	 */
	public default void setDisplayPicture(String displayPicture) {
		setStatusMessage(displayPicture);
	}

	/**
	 * Same as findContact: the server group with the given id.
	 */
	public default Group findGroup(String groupId) {
		return findContact(groupId);
	}

	/**
	 * Same as addContact.
	 */
	public default void addGroup(Group group) {
		addContact(group);
	}

    /**
     * IM networks with a readable name. FBCONNECT and FACEBOOK share the name "Facebook", so a display
     * name does not identify a constant.
     */
    public enum IMType
    {
       MSN("Windows Live Messenger"),

       FBCONNECT("Facebook"),
    
       FACEBOOK("Facebook"),

       YAHOO("Yahoo"),

       GTALK("GTalk"),

       ICQ("ICQ"),

       AIM( "AIM"),

       MYSPACE("MySpace"),

       HYVES("Hyves"),
   
       RALNEREX("ralneRex"),
   
       XMSA("XMS");

       String displayName;

       IMType(final String _imTypeName){
          this.displayName = _imTypeName;
       }

       public final String getIMTypeName(){
          return this.displayName;
       }
   
   
       /**
        * Matches the constant name ignoring case, not the display name. Returns null when nothing
        * matches, including for null input.
        */
       public static IMType getIMTypeByName(final String name)
       {
          for ( final IMType imType : IMType.values())
          {
             if (imType.name().equalsIgnoreCase(name))
             {
                return imType;
             }
          }
          return null;
       }

       /**
        * Returns the display name, so use name() where the constant identifier is needed.
        */
       @Override
       public final String toString(){
          return this.displayName;
       }
    }
}
