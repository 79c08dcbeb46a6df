/*
 * ICQ account with every base-class default, built through package code such as the factory.
 */
package com.ralnerex.sdk.domain.account.im;

import java.util.Random;

public final class IcqAccount extends AbstractIMAccount
{
   private final Random random = new Random();

   IcqAccount(final String user){
      super(IMAccount.IMType.ICQ, user);
   }
}
