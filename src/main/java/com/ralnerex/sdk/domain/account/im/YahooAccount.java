/*
 * YAHOO account that supports presence sync for either argument; other flags keep the base
 * defaults.
 */
package com.ralnerex.sdk.domain.account.im;

public final class YahooAccount extends AbstractIMAccount
{
   YahooAccount(final String user ){
      super(IMAccount.IMType.YAHOO, user);
   }

   @Override
   public final boolean supportsPresenceSync(final boolean fbSyncType)
   {
      return true;
   }
}
