/*
 * GTALK account that keeps every base-class feature flag unchanged.
 */
package com.ralnerex.sdk.domain.account.im;

public final class GtalkAccount extends AbstractIMAccount
{

   GtalkAccount(final String user)
   {
      super(IMAccount.IMType.GTALK,user);
   }
}
