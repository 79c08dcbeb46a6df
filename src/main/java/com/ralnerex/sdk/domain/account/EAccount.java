/*
 * In-memory account fixed to the MASTER network, keyed by a user id that never changes and alone
 * drives equals and hashCode. Most setters store their argument without checks, apart from the
 * constructor, which rejects a null user or password, setGender, which accepts only M or F, and
 * updatePersonalMessage, which reports a change. Several pairs share one field: display picture
 * and status message, display name and locale, away message and custom message, session hash and
 * hash.
 */
package com.ralnerex.sdk.domain.account;

public final class EAccount implements Account
{

	private final String	user;

	private String			password, hash, statusMessage, avatarUrl, personalMessage, locale;

	private char			gender;

	private boolean			active		= true;

	private boolean			blocked, hidden, online, pending;

	private int				birthDay, birthMonth, birthYear;

	private OnlineStatus	onlineStatus= OnlineStatus.ONLINE;

	private String			customMessage	= "";


	/**
	 * Both arguments are required; the locale starts empty rather than null, while hash, status
	 * message, personal message and avatar URL start null.
	 */
	public EAccount(final String user, final String password)
	{
		if (user == null || password == null)
		{
			throw new NullPointerException("user or password null");
		}
		this.user = user;
		this.password = password;
		locale = "";
	}


	@Override
	public String getUserId()
	{
		return this.user;
	}


	public void setGender(final char gender)
	{
		// Case is folded first, so 'm' is stored as 'M'; any other letter throws and keeps the
		// previous gender, which is the zero char until first set.
		final char theGender = Character.toUpperCase(gender);
		if (theGender == 'M' || theGender == 'F')
		{
			this.gender = theGender;
		}
		   else
		{
			throw new IllegalArgumentException("Gender must be M of F");
		}
	}


	/**
	 * Stores the three numbers as given, with no range or calendar check; getBirthDate joins them
	 * as day-month-year, so (5, 3, 1990) reads back as 5-3-1990 without zero padding.
	 */
	public void setBirthDate(final int day, final int month, final int year)
	{
		final int theDay = day;
		final int theMonth = month;
		final int theYear = year;

		this.birthDay = theDay;
		this.birthMonth = theMonth;
		this.birthYear = theYear;
	}


	public void setOnlineStatus(final OnlineStatus newStatus)
	{
		if (this.onlineStatus != newStatus)
		{
			this.onlineStatus = newStatus;
		}
	}


	@Override
	public void setHash(final String hash)
	{
		this.hash = hash;
	}


	@Override
	public void setOnline(final boolean online)
	{
		this.online = online;
	}


	@Override
	public String getPassword()
	{
		return this.password;
	}


	public void setHidden(final boolean hidden)
	{
		this.hidden = hidden;
	}


	/**
	 * Update personal message and return whether it changed
	 */
	public boolean updatePersonalMessage(final String personalMessage)
	{
		final boolean changed;
		// A null argument is stored too but never counts as a change, and a repeat of the current
		// text returns false: with current "hi", "hi" gives false and "yo" gives true.
		if (personalMessage != null && !personalMessage.equals(this.personalMessage))
		{
			changed = true;
			this.personalMessage = personalMessage;
		}
		else
		{
			changed = false;
			this.personalMessage = personalMessage;
		}
		return changed;
	}


	@Override
	public String getNetworkName()
	{
		// Network name and service name are both the constant MASTER for every instance.
		return "MASTER";
	}


	public void setCustomMessage(final String nick)
	{
		this.customMessage = nick;
	}


	public void setBlocked(final boolean blocked)
	{
		this.blocked = blocked;
	}


	@Override
	public String getHash()
	{
		return this.hash;
	}


	public void setDisplayPicture(final String message)
	{
		this.statusMessage = message;
	}


	public void clearPending(final boolean serverSession)
	{
		this.pending = false;
	}


	public void setLocale(final String locale)
	{
		this.locale = locale;
	}


	@Override
	public boolean isOnline()
	{
		return this.online;
	}


	/**
	 * Equality rests only on the user id, compared with case, and needs the exact EAccount class;
	 * every other field is ignored.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		boolean result;
		if (this == obj)
		{
			result = true;
		}
		else
		{
			if (obj == null)
			{
				result = false;
			}
			else
			{
				if (getClass() != obj.getClass())
				{
					result = false;
				}
				else
				{
					final EAccount other = (EAccount) obj;
					if (this.user == null)
					{
						if (other.user != null)
						{
							result = false;
						}
						else
						{
							result = true;
						}
					}
					else
					{
						if (!this.user.equals(other.user))
						{
							result = false;
						}
						else
						{
							result = true;
						}
					}
				}
			}
		}
		return result;
	}


	@Override
	public String getStatusMessage()
	{
		return this.statusMessage;
	}


	@Override
	public String getServiceName()
	{
		return "MASTER";
	}


	@Override
	public int hashCode()
	{
		int result;
		if (this.user == null)
		{
			result = 0;
		}
		else
		{
			result = this.user.hashCode();
		}
		// The user id's hash plus 31, which fits equals because both use only the user id.
		result += 31;
		return result;
	}


	@Override
	public OnlineStatus getOnlineStatus()
	{
		return this.onlineStatus;
	}


	/**
	 * True only for a hash that is neither null nor empty.
	 */
	public boolean hasHash()
	{
		return this.hash != null && !this.hash.equals("");
	}


	public String getPersonalMessage()
	{
		return this.personalMessage;
	}


	public char getGender()
	{
		return this.gender;
	}


	/**
	 * Stores into avatarUrl, which getAvatarUrl returns.
	 */
	public void setClientHash(final String avatarURL)
	{
		this.avatarUrl = avatarURL;
	}


	public String getBirthDate()
	{
		final StringBuilder birthDate = new StringBuilder();
		birthDate.append(this.birthDay);
		birthDate.append('-');
		birthDate.append(this.birthMonth);
		birthDate.append('-');
		birthDate.append(this.birthYear);

		return birthDate.toString();
	}


	public String getCustomMessage()
	{
		return this.customMessage;
	}


	public boolean isHidden()
	{
		return this.hidden;
	}


	public boolean isBlocked()
	{
		return this.blocked;
	}


	public String getLocale()
	{
		return this.locale;
	}


	public boolean isPending()
	{
		return this.pending;
	}


	public String getAvatarUrl()
	{
		return this.avatarUrl;
	}


	/**
	 * The display picture is kept as the status message.
	 */
	public String getDisplayPicture()
	{
		return getStatusMessage();
	}


	/**
	 * Same as setLocale.
	 */
	public void setDisplayName(final String screenName)
	{
		setLocale(screenName);
	}


	/**
	 * Same as setCustomMessage.
	 */
	public void setAwayMessage(final String awayMessage)
	{
		setCustomMessage(awayMessage);
	}


	/**
	 * Same as setHash.
	 */
	public void setSessionHash(final String sessionHash)
	{
		setHash(sessionHash);
	}


	@Override
	public String toString()
	{
		return "EAccount [user=" + this.user + "]";
	}
}
