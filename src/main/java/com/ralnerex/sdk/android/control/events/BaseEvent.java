package com.ralnerex.sdk.android.control.events;

import com.ralnerex.sdk.Event;

/**
 * Base class for all kinds of events.
 */
public class BaseEvent implements Event {
    /**
     * For the event subclasses here, this holds their Type constant, because each passes its type
     * as the first argument.
     */
    private final Object data;

    /**
     * Null unless the two-argument constructor is used. Subclasses put their payload here.
     */
    private Object extra;

    public BaseEvent(final Object data) {
        this.data = data;
    }

    public BaseEvent(final Object data, final Object extra) {
        this(data);
        this.extra = extra;
    }

    /**
     * Returns data stored with the event.
     *
     * @return object stored with the event.
     */
    public final Object getData() {
        return data;
    }

    public final Object getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        // Throws NullPointerException when data is null. For the subclasses here, it prints the
        // Type constant.
        return data.toString();
    }
}
