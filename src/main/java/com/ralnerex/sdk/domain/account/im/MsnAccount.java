/*
 * MSN account that needs extra authentication, has no buddy icons, and supports presence sync
 * whatever the argument; other flags keep the base defaults.
 */
package com.ralnerex.sdk.domain.account.im;

public final class MsnAccount extends AbstractIMAccount
{

   MsnAccount(final String user)
   {
      super(IMAccount.IMType.MSN ,user);
   }


   @Override
   public final boolean requiresExtraAuth()
   {
      return true;
   }


   @Override
   public final boolean supportsBuddyIcons()
   {
      return false;
   }


   @Override
   public final boolean supportsPresenceSync(final boolean fbSyncType)
   {
      return true;
   }
}
