/*
 * Shared state and behaviour for instant-messaging accounts of one network type: credentials,
 * presence, priority history, a list of groups and feature flags. Identity is the pair of type and
 * user id, compared without regard to case, and the factory's cache relies on this to hand back
 * one instance per account. Subclasses only pick the type and override feature flags or the
 * display-name switch. reset returns everything except type and user id to start values.
 */
package com.ralnerex.sdk.domain.account.im;

import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.contact.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract generic object for keeping data about IMAccount
 */
public abstract class AbstractIMAccount implements IMAccount
{
   /**
    * Together with previousPriority, this keeps the last two values passed to setPriority.
    */
   private int priority;

   private int previousPriority;

   // Protocol-specific fields

   private final IMAccount.IMType type;

   private String                displayName;

   private String                userId;

   private String                hash;

   private String                statusMessage;

   private String                password;

   private OnlineStatus          onlineStatus;

   private String                awayMessage = "";

   private List<Group>           contacts;

   // Central checkers/flags
   private boolean disabled;
   private boolean online;


   /**
    * Type and user are required. The user id is kept in the case given here, unlike setUserId. The
    * account starts ONLINE with an empty hash and no groups, and its online flag is false.
    */
   public AbstractIMAccount(final IMAccount.IMType type, final String user)
   {
      if (type == null || user == null)
      {
         throw new NullPointerException("imType or user null");
      }
      this.type = type;
      this.userId = user;
      this.contacts = new ArrayList<Group>();
      this.onlineStatus = OnlineStatus.ONLINE;
      this.hash = "";
   }


   @Override
   public final String getUserId()
   {
      return this.userId;
   }


   @Override
   public final void setPriority(final int priority)
   {
      // Shifts the current value into previousPriority first: setPriority(5) then setPriority(2)
      // leaves priority 2 and previous 5.
      this.previousPriority = this.priority;
      this.priority = priority;
   }


   @Override
   public final void setOnlineStatus(final OnlineStatus status)
   {
      this.onlineStatus = status;
   }


   @Override
   public final void addContact(final Group contact)
   {
      this.contacts.add(contact);
   }


   @Override
   public final void setHash(final String hash)
   {
      this.hash = hash;
   }


   @Override
   public final void setOnline(final boolean online)
   {
      this.online = online;
   }


   @Override
   public final Group findContact(final String contactId)
   {
      // Linear search of the group list by id; returns the first match, or null when none matches.
      final Iterator<Group> iterator = this.contacts.iterator();
      Group contact;
      while (iterator.hasNext())
      {
         contact = iterator.next();
         if (contact.getId().equals(contactId))
         {
            return contact;
         }
      }
      return null;
   }


   @Override
   public final String getPassword()
   {
      return this.password;
   }


   @Override
   public boolean supportsPresenceSync(final boolean fbSyncType)
   {
      return false;
   }


   /**
    * Returns the enum constant name, such as MSN, while getServiceName returns its display text,
    * such as Windows Live Messenger.
    */
   @Override
   public final String getNetworkName()
   {
      return this.type.name();
   }


   @Override
   public final void setUserId(final String user)
   {
      if (user == null)
      {
         throw new NullPointerException("user is null");
      }
      // Stored lower-cased, so setUserId("Bob") reads back as bob; equals and hashCode already
      // ignore case.
      this.userId = user.toLowerCase();
   }


   @Override
   public final void setDisabled(final boolean disabled)
   {
      this.disabled = disabled;
   }


   @Override
   public final String getHash()
   {
      return this.hash;
   }


   @Override
   public final void setPassword(final String password)
   {
      this.password = password;
   }


   @Override
   public final void setAwayMessage(final String awayMessage)
   {
      this.awayMessage = awayMessage;

   }


   @Override
   public final boolean isOnline()
   {
      return this.online;
   }


   @Override
   public boolean equals(final Object obj)
   {
      boolean result;
      if (this == obj)
      {
         result = true;
      }
      else
      {
         if (obj == null)
         {
            result = false;
         }

         else
         {
            // Only the same concrete class can be equal, so an AimAccount never equals a
            // GtalkAccount, even with a matching user.
            if (this.getClass() != obj.getClass())
            {
               result = false;
            }

            else
            {
               final AbstractIMAccount other = (AbstractIMAccount) obj;
               if (this.type == null)
               {
                  if (other.type != null)
                  {
                     return false;
                  }
               }

               else if (!this.type.equals(other.type))
               {
                  return false;
               }
               if (this.userId == null)
               {
                  if (other.userId != null)
                  {
                     result = false;
                  }

                  else
                  {
                     result = true;
                  }
               }

               else
               {
                  // Case-insensitive match; the other user id cannot be null here, because the
                  // constructor and setUserId both reject null.
                  if (!this.userId.toLowerCase().equals(other.userId.toLowerCase()))
                  {
                     result = false;
                  }

                  else
                  {
                     result = true;
                  }
               }
            }
         }
      }
      return result;
   }


   @Override
   public final OnlineStatus getOnlineStatus()
   {
      return this.onlineStatus;
   }


   @Override
   public final void setDisplayName(final String name)
   {
      this.displayName = name;
   }


   @Override
   public final String getStatusMessage()
   {
      return this.statusMessage;
   }


   @Override
   public final void setStatusMessage(final String message)
   {
      this.statusMessage = message;
   }


   @Override
   public final String getServiceName()
   {
      return this.type.getIMTypeName();
   }


   @Override
   public int hashCode()
   {
      int result;
      if (this.type == null)
      {
         result = 0;
      }

      else
      {
         result = this.type.hashCode();
      }
      result += 31;
      // Lower-cases the user id as equals does, so accounts that differ only by case get the same
      // hash.
      result = 31 * result + ((this.userId == null) ? 0 : this.userId.toLowerCase().hashCode());
      return result;
   }


   @Override
   public final int getPreviousPriority()
   {
      return this.previousPriority;
   }


   @Override
   public final int getPriority()
   {
      return this.priority;
   }


   @Override
   public final Iterator<Group> iterateContacts()
   {
      // The iterator walks the account's own list; after reset it keeps walking the old list,
      // since reset puts a new one in its place.
      return this.contacts.iterator();
   }


   @Override
   public final void reset()
   {
      this.priority = 0;
      this.previousPriority = 0;
      this.hash = "";
      this.password = null;
      this.onlineStatus = OnlineStatus.ONLINE;
      this.awayMessage = "";
      this.displayName = null;
      this.statusMessage = null;
      this.contacts = new ArrayList<Group>();
      this.disabled = false;
      this.online = false;
   }


   public final String getDisplayName()
   {
      return this.displayName;
   }


   @Override
   public final IMAccount.IMType getType()
   {
      return this.type;
   }


   @Override
   public boolean supportsGroups()
   {
      return true;
   }


   @Override
   public boolean supportsVoice()
   {
      return true;
   }


   @Override
   public boolean supportsFileTransfer()
   {
      return true;
   }


   @Override
   public boolean requiresExtraAuth()
   {
      return false;
   }


   @Override
   public boolean supportsPresenceText()
   {
      return true;
   }


   @Override
   public boolean supportsBuddyIcons()
   {
      return true;
   }


   @Override
   public String toString()
   {
      return this.type + ": " + this.userId;
   }


   @Override
   public final boolean isDisabled()
   {
      return this.disabled;
   }


   @Override
   public boolean supportsRemoteLogout()
   {
      return true;
   }


   /**
    * Subclasses return true to let getLoginName prefer the display name.
    */
   public boolean isDisplayNameEnabled()
   {
      return false;
   }


   @Override
   public final String getLoginName()
   {
      // The display name wins only when it is set and enabled; with the default false here, the
      // login name is the user id.
      return this.displayName != null && isDisplayNameEnabled() ? this.displayName : this.userId;
   }
}
