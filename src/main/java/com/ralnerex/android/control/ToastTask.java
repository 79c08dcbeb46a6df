/*
 * Shows the message as a long Toast using the service context. Android requires this to run on a
 * thread with a Looper, such as the main thread.
 */
package com.ralnerex.android.control;

import android.widget.Toast;

final class ToastTask implements Runnable {
    
    private final AppControl service;
    private final String message;

    ToastTask(AppControl service, String message) {
        this.service = service;
        this.message = message;
    }
    
    @Override
    public final void run() {
        Toast.makeText(service.context, message, Toast.LENGTH_LONG).show();        
    }
}
