/*
 * Receives media events, such as upload success or failure, from MediaControl.
 */
package com.ralnerex.android.control;

public interface MediaEventListener
{
    void onMediaEvent(final MediaControl.MediaEvent p0);
}
