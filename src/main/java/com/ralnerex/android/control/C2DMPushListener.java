/*
 * Callback interface through which C2DM push events reach their subscribers.
 */
package com.ralnerex.android.control;

public interface C2DMPushListener
{
    void onPushEvent(C2DMPushEvent event);
}
