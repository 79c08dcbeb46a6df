package com.ralnerex.android.attachment;

/**
 * Supplies the time returned by Clock.currentTimeMillis().
 */
public interface TimeSource {
	/**
	 * Return the current system time as millisec since 01 Jan 1970 00:00:00
	 * @return The current time.
	 */
	public long currentTimeMillis();
}
