/*
 * Sends one ControlEvent to every listener in the service's sdkEventListeners. It runs on whatever
 * thread executes it.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;

import java.util.HashSet;
import java.util.Set;

final class ControlEventNotifier implements Runnable {

    private final AppControl service;
    private final ControlEvent event;

    ControlEventNotifier(AppControl service, ControlEvent event) {
        this.service = service;
        this.event = event;
    }

    @Override
    public final void run() {
        Set<ControlListener> targetListeners;
        // The set is copied under its own lock, so listeners are called without holding it and may
        // add or remove listeners during dispatch. HashSet keeps no order.
        synchronized (service.sdkEventListeners) {
            targetListeners = new HashSet<ControlListener>(service.sdkEventListeners);
        }
        for (ControlListener listener : targetListeners) {
            listener.onControlEvent(event);
        }
    }

}
