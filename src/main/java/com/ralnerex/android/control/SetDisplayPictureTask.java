/*
 * Uploads raw display-picture bytes and, on success, evicts the entry keyed by the current status
 * message from the full image cache before reporting EA_SET_DISPLAY_PICTURE_OK with the same
 * bytes. Success is judged by resp.isSuccess() rather than by e_result.
 */
package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;

final class SetDisplayPictureTask implements Runnable {
    
    final AccountControl control;
    final byte[] pictureData;
    
    SetDisplayPictureTask( final AccountControl control, final byte[] data ) {
        this.control = control;
        this.pictureData = data;
    }
    
    @Override
    public final void run() {
        final Transport connectionMgr = control.service.getConnectionManager();
        try {
            final PendingResponse pendingResp = connectionMgr.send(
                    connectionMgr.getRequestFactory().createDisplayPictureRequest( pictureData ) );
            Response resp = pendingResp.await();
            // A null reply and an unsuccessful one share one FAILED event, with no timeout flag
            // and no cancel call.
            if ( resp != null && resp.isSuccess() ) {
                // refresh status message
                String statusMessage = control.getCurrentAccountInfo().getStatusMessage();
                // The status message holds the account's picture url. The old picture is dropped
                // from the avatar cache, so the new one is fetched.
                if ( statusMessage != null ) {
                    // The status message string is the cache key here. A null
                    // getCurrentAccountInfo() throws inside the try and so ends in the FAILED
                    // event.
                    AppControl.getInstance().getDataStore().getFullImageCache().remove( statusMessage );
                }
                // notify listeners about success
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_SET_DISPLAY_PICTURE_OK,  pictureData ), true );
            } else {
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_SET_DISPLAY_PICTURE_FAILED ), true );
            }
        } catch (Exception ex) {
            // Unlike the other paths, an exception is logged together with its stack trace before
            // the FAILED event is sent.
            Log.e( "AccountControl", "Error setting display picture", ex );
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_SET_DISPLAY_PICTURE_FAILED ), true );
        }
    }
}
