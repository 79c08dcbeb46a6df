/*
 * Presence states, each with a short code, a readable name and an icon suffix that several states
 * share, such as _awy for the away-like ones. Codes are unique, so lookup by code finds at most
 * one state.
 */
package com.ralnerex.sdk.domain.account;

public enum OnlineStatus
{

	ONLINE("NLN", "Online", ""), 
	AWAY("AWY", "Away", "_awy"), 
	BUSY("BSY", "Busy", "_bsy"), 
	BRB("BRB", "Be Right Back", "_awy"), 
	ONPHONE("PHN", "On the Phone", "_bsy"), 
	OUTTOLUNCH("LUN", "Out to Lunch", "_awy"), 
	HIDDEN("HDN", "Appear Offline", "_fln"), 
	OFFLINE("FLN", "Offline", "_fln"), 
	STEPOUT("STO", "Stepped Out", "_awy"), 
	NOTATDESK("NAD", "Not at Desk", "_awy"), 
	NOTATHOME("NAH", "Not at Home", "_awy"), 
	NOTINOFF("NIO", "Not in Office", "_awy"), 
	ONVACATION("ONV", "On Vacation", "_awy"), 
	CUSTOM("CUS", "", ""), 
	CUSTOMBUSY("CUB", "", "_bsy");

	private final String	code;

	private       String	name;

	private final String	imgName;


	private OnlineStatus(final String _code, final String _name, final String _imgName)
	{
		this.code = _code;
		this.imgName = _imgName;
		this.name = _name;
	}


	/**
	 * Linear scan of all states; an unknown or null code falls back to ONLINE rather than failing.
	 */
	public static OnlineStatus getOnlineStatusWithCode(final String code)
	{
		for (final OnlineStatus onlineStatus : OnlineStatus.values())
		{
			if (onlineStatus.getCode().equals(code))
			{
				return onlineStatus;
			}
		}
		return ONLINE;
	}


	public final String getCode()
	{
		return this.code;
	}


	public final String getIconName()
	{
		return this.imgName;
	}


	public final String getName()
	{
		return this.name;
	}


	/**
	 * Changes the name on the single shared constant, so every holder of that state sees the new
	 * name.
	 */
	public final void setName(final String _name)
	{
		this.name = _name;
	}
}
