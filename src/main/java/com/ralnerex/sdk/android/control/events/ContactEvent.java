package com.ralnerex.sdk.android.control.events;

/**
 * Events related to the grouped tasks like add, remove and update contacts.
 */
public final class ContactEvent extends BaseEvent {
    /**
     * Types of {@link ContactEvent contact events}.
     */
    public enum Type {
        /**
         * These types travel in BaseEvent's data slot, and the payload travels in extra.
         */
        CONTACT_ADDED,
        CONTACT_REMOVED,
        CONTACT_REMOVED_FAIL,
        CONTACT_UPDATED,

        CONTACT_NEW_ADD_REQUEST,
        CONTACT_ADDED_OK,
        CONTACT_ADDED_FAIL,
        CONTACT_BLOCK_FAIL,
        CONTACT_UNBLOCK_FAIL,
        FIRST_TIME_XMS_CONTACT_ADDED
    }

    /**
     * Additional flag of the event.
     */
    private boolean flag;

    /**
     * Constructs a new contact event of the provided type.
     *
     * @param type type of the event.
     */
    public ContactEvent(final Type type) {
        // The type becomes BaseEvent's data, so getData returns this Type constant.
        super(type);
    }

    /**
     * Constructs a new contact event of the provided type and additional information.
     *
     * @param type type of the event.
     * @param object object of the event.
     */
    public ContactEvent(final Type type, final Object object) {
        // The type fills BaseEvent's data and object fills extra.
        super(type, object);
    }

    /**
     * Constructs a new contact event of the provided type and additional information.
     *
     * @param type            type of the event.
     * @param additionalFlag additional information about the event result (OK or not OK).
     */
    public ContactEvent(final Type type, final boolean additionalFlag) {
        // The flag starts false and is overwritten only here.
        this(type);
        this.flag = additionalFlag;
    }

    /**
     * The Type constant the event was built with (BaseEvent's data).
     */
    public final Type getType() {
        return (Type) getData();
    }
}
