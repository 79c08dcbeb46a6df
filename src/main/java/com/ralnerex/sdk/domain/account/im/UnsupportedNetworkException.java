/*
 * Checked exception the factory throws for a null or unsupported network type.
 */
package com.ralnerex.sdk.domain.account.im;

public final class UnsupportedNetworkException extends Exception
{
   public UnsupportedNetworkException(final String message)
   {
      super(message);
   }
}
