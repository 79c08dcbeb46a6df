/*
 * Single callback that RefreshHelper invokes each time it performs a refresh.
 */
package com.ralnerex.android.commons;

public interface RefreshCallback {
	void onRefresh();
}
