/*
 * Supplies TimeSource readings straight from System.currentTimeMillis.
 */
package com.ralnerex.android.attachment;

public final class SystemTimeSource implements TimeSource {

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
