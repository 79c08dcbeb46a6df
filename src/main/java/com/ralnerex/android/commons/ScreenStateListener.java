/*
 * Notified by ScreenStateReceiver: true on user present, false on screen off.
 */
package com.ralnerex.android.commons;

public interface ScreenStateListener {

	void onScreenStateChanged(boolean screenOn);
}
