package com.ralnerex.sdk.domain.account;

import com.ralnerex.sdk.ClientInfo;

/**
 * Common view of a user's account, on top of the inherited ClientInfo fields.
 */
public interface Account extends ClientInfo
{

	public void setOnline(boolean online);

	public boolean isOnline();

	public OnlineStatus getOnlineStatus();

	public String getStatusMessage();

	public void setNickname(String nick);

	public String getServiceName();

	/**
	 * The network code sent as e_network: getPassword ("MASTER" or the IM type name).
	 */
	public default String getNetworkName() {
		return getPassword();
	}

	/**
	 * The session hash: getResource.
	 */
	public default String getHash() {
		return getResource();
	}

	/**
	 * Same as getNetworkName.
	 */
	public default String getNetwork() {
		return getNetworkName();
	}

	/**
	 * The user id: getServer.
	 */
	public default String getUserId() {
		return getServer();
	}

	/**
	 * Same as getUserId.
	 */
	public default String getUser() {
		return getServer();
	}

	/**
	 * Same as getUserId.
	 */
	public default String getAccountName() {
		return getServer();
	}

}
