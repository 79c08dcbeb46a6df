/*
 * Runnable that hands one AccountEvent to each listener returned by the control's
 * snapshotListeners, in the order they are returned.
 */
package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;

final class NotifyStateChangedTask implements Runnable {
    
    final AccountControl control;
    final AccountEvent event;
    
    NotifyStateChangedTask( final AccountControl control, final AccountEvent evt ) {
        this.control = control;
        this.event = evt;
    }
    
    @Override
    public final void run() {
        try {
            // The catch sits outside the loop, so a ControlStateException from snapshotListeners
            // or from any listener ends delivery, and the listeners after the throwing one miss
            // the event.
            for (AccountListener listener : control.snapshotListeners() ) {
                listener.onAccountEvent( event );
            }
        } catch (ControlStateException controlEx) {
            // the control was already cleaned up; the event is dropped
            Log.w( "DefaultAccountControl", "Control already cleaned up during notify state changed.");
        }
    }
}
