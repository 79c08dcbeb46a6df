/*
 * Collects every account, control, chat and contact event the app's controls send into one
 * thread-safe queue, so a test can wait for a given kind. Callbacks only enqueue. The await method
 * takes events off in arrival order and matches each one's getData value against the types it is
 * asked for.
 */
package com.ralnerex.android.host;

import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The events of the app's controls, as they reach a listener (registered by Screens.start). */
public final class Events implements AccountListener, ControlListener, ChatListener, ContactListener {
    /**
     * Unbounded and thread-safe, because the controls may call the listeners from their own
     * threads while the test thread polls.
     */
    private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

    @Override
    public void onAccountEvent(final AccountEvent event) {
        queue.add(event);
    }

    @Override
    public void onControlEvent(final ControlEvent event) {
        queue.add(event);
    }

    @Override
    public void onChatEvent(final ChatEvent event) {
        queue.add(event);
    }

    @Override
    public void onContactEvent(final ContactEvent event) {
        queue.add(event);
    }

    /** Waits up to 20 s for the first event of one of the types, skipping others. */
    public Object await(final Object... types) throws InterruptedException {
        // One fixed deadline for the whole wait, so skipped events do not extend it.
        final long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each poll waits only for the time left. A negative or zero wait returns at once, and
            // the loop then ends.
            final Object event = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (event != null) {
                // The cast to ContactEvent for the last case holds because only the four listener
                // methods fill the queue.
                final Object type = event instanceof AccountEvent ? ((AccountEvent) event).getData()
                    : event instanceof ControlEvent ? ((ControlEvent) event).getData()
                    : event instanceof ChatEvent ? ((ChatEvent) event).getData() : ((ContactEvent) event).getData();
                // Matched by equals against the given types. Events that do not match are removed
                // for good, so a later await cannot see them.
                if (Arrays.asList(types).contains(type)) {
                    return event;
                }
            }
        }
        throw new AssertionError("no event of " + Arrays.toString(types));
    }
}
