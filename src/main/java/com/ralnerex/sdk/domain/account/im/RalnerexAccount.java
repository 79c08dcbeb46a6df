package com.ralnerex.sdk.domain.account.im;

/**
 * ralneRex account with the default features, minus voice and presence text.
 */
public final class RalnerexAccount extends AbstractIMAccount
{

	RalnerexAccount(final String user)
	{
		super(IMAccount.IMType.RALNEREX, user);
	}


	@Override
	public final boolean supportsVoice()
	{
		return false;
	}


	@Override
	public final boolean supportsPresenceText()
	{
		return false;
	}
}
