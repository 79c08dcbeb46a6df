/*
 * MYSPACE account that supports presence sync for either argument; other flags keep the base
 * defaults.
 */
package com.ralnerex.sdk.domain.account.im;

public final class MySpaceAccount extends AbstractIMAccount
{
   MySpaceAccount(final String user)
   {
      super(IMAccount.IMType.MYSPACE, user);
   }


   @Override
   public final boolean supportsPresenceSync(final boolean fbSyncType)
   {
      return true;
   }
}
