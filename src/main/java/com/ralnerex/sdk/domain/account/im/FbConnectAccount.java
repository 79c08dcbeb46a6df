/*
 * FBCONNECT account that turns off groups, voice, file transfer, presence text and remote logout,
 * and enables the display name, so getLoginName and toString prefer it over the user id when set.
 */
package com.ralnerex.sdk.domain.account.im;

public final class FbConnectAccount extends AbstractIMAccount
{

	FbConnectAccount(final String user)
	{
		super(IMAccount.IMType.FBCONNECT,user);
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
		// Falls back to the user id while no display name is set.
		final String name = this.getDisplayName() == null ? this.getUserId() : this.getDisplayName();
		return this.getType() + ": " + name;
	}


	@Override
	public final boolean supportsPresenceText()
	{
		return false;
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
