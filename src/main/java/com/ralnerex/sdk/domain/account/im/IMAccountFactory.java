/*
 * Creates instant-messaging accounts by network type. When caching is on, it returns one shared
 * instance per type and case-insensitive user id from a static cache common to every factory. Each
 * factory also keeps two filters, both set from free-text name lists: enabled types, chosen from
 * the supported set, and active types, chosen from the enabled set. Account creation checks only
 * the supported set, not these filters.
 */
package com.ralnerex.sdk.domain.account.im;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cached IMAccount consumer/creator, the cached values are on a per type/ per userid base.
 */
public final class IMAccountFactory
{

   /**
    * Keyed by the account itself, so lookup uses IMAccount equals and hashCode; for
    * AbstractIMAccount that is the type plus the lower-cased user id.
    */
   private static final Map<IMAccount, IMAccount> cache          = new Hashtable<IMAccount, IMAccount>();
   /**
    * Enum TreeSets sort by declaration order, so joined names come out in that order, not in
    * insertion order.
    */
   private static final Set<IMAccount.IMType>     supportedTypes = new TreeSet<IMAccount.IMType>();

   static
   {
      supportedTypes.add(IMAccount.IMType.AIM);
      supportedTypes.add(IMAccount.IMType.MSN);
      supportedTypes.add(IMAccount.IMType.YAHOO);
      supportedTypes.add(IMAccount.IMType.GTALK);
      supportedTypes.add(IMAccount.IMType.FACEBOOK);
      supportedTypes.add(IMAccount.IMType.MYSPACE);
      supportedTypes.add(IMAccount.IMType.ICQ);
      supportedTypes.add(IMAccount.IMType.HYVES);
      supportedTypes.add(IMAccount.IMType.RALNEREX);
      supportedTypes.add(IMAccount.IMType.FBCONNECT);
      supportedTypes.add(IMAccount.IMType.XMSA);
   }

   private final Set<IMAccount.IMType>            enabledTypes   = new TreeSet<IMAccount.IMType>(supportedTypes);
   /**
    * Starts empty, so hasActiveTypes is false until setActiveTypesFilter runs.
    */
   private final Set<IMAccount.IMType>            activeTypes    = new TreeSet<IMAccount.IMType>();
   private final boolean cacheEnabled;


   public IMAccountFactory()
   {
      this(true);
   }


   /**
    * 
    * @param enableCache
    *           if set to true, created accounts are stored in and taken from the shared cache
    * 
    */
   public IMAccountFactory(final boolean enableCache)
   {
      this.cacheEnabled = enableCache;
   }


   private static IMAccount instantiate(final IMAccount.IMType imType, final String user, final boolean clear,
         final boolean putInCache)
   {
      IMAccount imAccount = null;
      // Always builds a new instance; every IMType constant has a case, so the result is never
      // null.
      switch (imType)
      {
      case ICQ:
         imAccount = new IcqAccount(user);
         break;
      case AIM:
         imAccount = new AimAccount(user);
         break;
      case MSN:
         imAccount = new MsnAccount(user);
         break;
      case YAHOO:
         imAccount = new YahooAccount(user);
         break;
      case GTALK:
         imAccount = new GtalkAccount(user);
         break;
      case MYSPACE:
         imAccount = new MySpaceAccount(user);
         break;
      case HYVES:
         imAccount = new HyvesAccount(user);
         break;
      case FBCONNECT:
         imAccount = new FbConnectAccount(user);
         break;
      case FACEBOOK:
         imAccount = new FacebookAccount(user);
         break;
      case RALNEREX:
         imAccount = new RalnerexAccount(user);
         break;
      case XMSA:
         imAccount = new XmsaAccount(user);
         break;
      }
      if (putInCache)
      {
         // An equal cached account wins and the new one is dropped: createAccount(AIM, "Bob") then
         // createAccount(AIM, "bob") hands back the first instance, reset, still with user id Bob.
         final IMAccount cached = cache.get(imAccount);
         if (cached != null)
         {
            if (clear)
            {
               // reset keeps the type and user id, so the cache key stays valid after clearing.
               cached.reset();
            }
            return cached;
         }

         cache.put(imAccount, imAccount);
      }
      return imAccount;
   }


   /**
    * Builds a key of the form TYPE:user for the given account
    */
   public static String getAccountKey(final IMAccount im)
   {
      // An AIM account for "bob" gives "AIM:bob"; findAccount reads this form back.
      return (im.getType().name() + ":" + im.getUserId());
   }


   /**
    * Joins names with commas and no spaces, so {AIM, MSN} gives MSN,AIM because MSN is declared
    * first; an empty set gives an empty string.
    */
   private static String joinTypeNames(final Set<IMAccount.IMType> types)
   {
      final Iterator<IMAccount.IMType> it = types.iterator();
      String active = "";
      IMAccount.IMType type;
      while (it.hasNext())
      {
         type = it.next();
         active = active + type.name();
         if (it.hasNext())
         {
            active = active + ",";
         }
      }
      return active;
   }


   /**
    * Parses a key of the form TYPE:user and returns the matching account, or null if the key has another form
    */
   public static IMAccount findAccount(final String accountKey)
   {
      if (accountKey == null)
      {
         throw new IllegalArgumentException("imAccountString must be provided!");
      }
      IMAccount imAccount = null;
      final String[] split = accountKey.split(":");
      // Exactly two parts are needed. A user containing a colon fails, and AIM: yields one part
      // because split drops trailing empty strings; either way null is returned.
      if (split.length == 2)
      {
         final String imType = split[0];
         final String userName = split[1];
         // valueOf needs the exact upper-case constant name; anything else leaves type null.
         IMAccount.IMType type;
         try
         {
            type = IMAccount.IMType.valueOf(imType);
         }
         catch (final IllegalArgumentException e)
         {
            type = null;
         }
         if (type != null)
         {
            // Always uses the shared cache without reset, whatever any factory's cache setting, so
            // it returns the existing account with its state or creates and stores a new one.
            imAccount = instantiate(type, userName, false, true);
         }
      }
      return imAccount;
   }


   public final IMAccount createAccount(final IMAccount.IMType type, final String user) throws UnsupportedNetworkException
   {
      final IMAccount result;
      if (type == null)
      {
         throw new UnsupportedNetworkException("Unsupported network: " + type);
      }

      if (supportedTypes.contains(type))
      {
         // Only the supported set is checked; clear is true, so a cached account is reset before
         // it is returned.
         result = instantiate(type, user, true, this.cacheEnabled);
      }
      else
      {
         throw new UnsupportedNetworkException("Unsupported network: " + type);
      }
      return result;
   }


   public final IMAccount createAccountByName(final String imTypeName, final String user) throws UnsupportedNetworkException
   {
      // The name lookup ignores case; an unknown name gives null, which createAccount rejects.
      return createAccount(IMAccount.IMType.getIMTypeByName(imTypeName), user);
   }


   public final void setEnabledTypesFilter(final String networkNameList)
   {
      this.enabledTypes.clear();
      if (networkNameList == null)
      {
         this.enabledTypes.addAll(supportedTypes);
      }
      else
      {
         // Matching is by substring of the lower-cased list, so separators don't matter: "aim icq"
         // enables AIM and ICQ, and null restores every supported type.
         final String active = networkNameList.toLowerCase();
         this.enabledTypes.clear();
         for (final IMAccount.IMType type : supportedTypes)
         {
            if (active.contains(type.name().toLowerCase()))
            {
               this.enabledTypes.add(type);
            }
         }
      }
   }


   /**
    * @return true if any network type is active
    */
   public final boolean hasActiveTypes()
   {
      return !this.activeTypes.isEmpty();
   }


   public final boolean isActive(final IMAccount.IMType type)
   {
      return this.activeTypes.contains(type);
   }


   public final String getEnabledTypesString()
   {
      return joinTypeNames(this.enabledTypes);
   }


   public final void setActiveTypesFilter(final String networkNameList)
   {
      this.activeTypes.clear();
      if (networkNameList == null)
      {
         // Active types come only from the current enabled set, so set the enabled filter first;
         // later changes to enabled types don't update this set.
         this.activeTypes.addAll(this.enabledTypes);
      }
      else
      {
         final String active = networkNameList.toLowerCase();
         for (final IMAccount.IMType type : this.enabledTypes)
         {
            if (active.contains(type.name().toLowerCase()))
            {
               this.activeTypes.add(type);
            }
         }
      }
   }


   public final boolean isEnabled(final IMAccount.IMType type)
   {
      return this.enabledTypes.contains(type);
   }


   public final String getActiveTypesString()
   {
      return joinTypeNames(this.activeTypes);
   }


   public final Set<IMAccount.IMType> getActiveTypes()
   {
      // A read-only view that follows later filter calls.
      return Collections.unmodifiableSet(this.activeTypes);
   }

}
