/*
 * XMSA account without groups, voice, file transfer or remote logout but with presence text, and
 * with the display name enabled, so getLoginName prefers it when set.
 */
package com.ralnerex.sdk.domain.account.im;

public final class XmsaAccount extends AbstractIMAccount
{

	XmsaAccount(final String user)
	{
		super(IMAccount.IMType.XMSA,user);
	}


	@Override
	public final boolean supportsGroups()
	{
		return false;
	}


	@Override
	public final boolean supportsVoice()
	{
		return false;
	}


	@Override
	public final boolean supportsFileTransfer()
	{
		return false;
	}


	@Override
	public final String toString()
	{
		// toString shows the display name when set, otherwise the user id.
		final String name = this.getDisplayName() == null ? this.getUserId() : this.getDisplayName();
		return this.getType() + ": " + name;
	}


	@Override
	public final boolean supportsPresenceText()
	{
		return true;
	}


	@Override
	public final boolean supportsRemoteLogout()
	{
		return false;
	}

	@Override
	public final boolean isDisplayNameEnabled()
	{
		return true;
	}
}
