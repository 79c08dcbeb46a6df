/*
 * Common contract for an account: online flag and status, status message, hash and service name,
 * plus default aliases that forward to getNetworkName and getUserId inherited from ClientInfo.
 */
package com.ralnerex.sdk.domain.account;

import com.ralnerex.sdk.ClientInfo;

public interface Account extends ClientInfo
{

	public void setOnline(boolean online);

	public boolean isOnline();

	public OnlineStatus getOnlineStatus();

	public String getStatusMessage();

	public void setHash(String hash);

	public String getServiceName();

	/**
	 * Same as getNetworkName.
	 */
	public default String getNetwork() {
		return getNetworkName();
	}

	/**
	 * Same as getUserId.
	 */
	public default String getUser() {
		return getUserId();
	}

	/**
	 * Same as getUserId.
	 */
	public default String getAccountName() {
		return getUserId();
	}

}
