package com.ralnerex.android.attachment;

/**
 * Wraps access to system date and time.
 *
 */
public final class Clock {
    
	/**
	 * All time reads go through this source, which defaults to the system clock.
	 */
	private static volatile TimeSource source = new SystemTimeSource();
    /**
     * Returns the current time in milliseconds.
     *
     * @return Current time in milliseconds.
     */
    public static long currentTimeMillis() {
        return source.currentTimeMillis();
    }
}
