/*
 * Sends a new online status and status message for the control's own account and reports
 * IM_STATUS_SET_OK or IM_STATUS_SET_FAILED through the control. The run blocks on await. The
 * reply's e_result, compared ignoring case, decides success, while a timeout or an exception maps
 * to the failed event.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.OnlineStatus;

final class SetOnlineStatusTask implements Runnable {
    
    final AccountControl control;
    final OnlineStatus status;
    final String statusMessage;
    
    SetOnlineStatusTask( final AccountControl control, final OnlineStatus status, final String message ) {
        this.control = control;
        this.status = status;
        this.statusMessage = message;
    }
    
    @Override
    public final void run() {
        final Transport connectionMgr = control.service.getConnectionManager();
        try {
            // The request reads control.account when run executes, not an account handed to the
            // task, so it targets whatever account the control holds at that moment.
            final PendingResponse pendingResp = connectionMgr.send(
                    connectionMgr.getRequestFactory().createSetOnlineStatusRequest( control.account, status, statusMessage ));
            final Response resp = pendingResp.await();
            // Null from await is handled as a timeout: the request is cancelled, and the FAILED
            // event is built with true, which the error-result and exception paths omit.
            if ( resp == null ) {
                pendingResp.cancel( false ); // request timeout(s)
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_STATUS_SET_FAILED, true ), true );
            } else if ( "OK".equalsIgnoreCase( (String)resp.getProperties().get( "e_result" )) ) {
                // notify listeners
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_STATUS_SET_OK ), true );
            } else {
                // set error - request returned an error
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_STATUS_SET_FAILED ), true );
            }
        } catch (Exception ex) {
            // set error (request returned with Exception)
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_STATUS_SET_FAILED ), true );
        }
    }
}
