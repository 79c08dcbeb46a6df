/*
 * AIM account with every base-class default, built through package code such as the factory.
 */
package com.ralnerex.sdk.domain.account.im;

import java.util.Random;

public final class AimAccount extends AbstractIMAccount
{
   private final Random random = new Random();

   AimAccount(final String user)
   {
      super(IMAccount.IMType.AIM, user);
   }
}
