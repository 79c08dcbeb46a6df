package com.ralnerex.sdk.android.control.events;

import com.ralnerex.sdk.domain.chat.ChatLine;

/**
 * Events related to the chat tasks like send, typing, etc.
 */
public final class ChatEvent extends BaseEvent {
    /**
     * Types of {@link ChatEvent chat events}.
     */
    public enum Type {
        SEND_MESSAGE_OK,
        SEND_MESSAGE_FAIL,
        SEND_BUZZ_FAIL,
        TYPING_RECEIVED,
        MESSAGE_ARRIVED,
        CURRENTCHAT_CHANGED,

        CHATLIST_UPDATED,

        BUZZ_ARRIVED,

        CHATLINE_UPDATED,
        CHAT_UNREAD_COUNT_UPDATED
    }

    /**
     * Null unless built with the three-argument constructor.
     */
    private ChatLine message;

    /**
     * Set only by the (Type, boolean) constructor and false otherwise.
     */
    private boolean flag;

    /**
     * Constructs a new chat event of the provided type.
     *
     * @param type type of the event.
     */
    public ChatEvent(final Type type) {
        // The type becomes BaseEvent's data, so getData returns this Type constant.
        super(type);
    }
    
    /**
     * Constructs a new chat event of the provided object type.
     *
     * @param type type of the event.
     * @param object object of the event.
     */
    public ChatEvent(final Type type, final Object object) {
        // The type fills BaseEvent's data and object fills extra, so getExtra returns object.
        super(type, object);
    }

    /**
     * Constructs a new chat event of the provided type and additional information.
     *
     * @param type     type of the event.
     * @param aFlag additional information about the event result (OK or not OK).
     */
    public ChatEvent(final Type type, final boolean aFlag) {
        this(type);
        flag = aFlag;
    }

    /**
     * Constructs a new chat event of the provided object type.
     *
     * @param type type of the event.
     * @param object object of the event.
     * @param message value of the event.
     */
    public ChatEvent(final Type type, final Object object, final ChatLine message) {
        // Same slots as the two-argument constructor, plus the chat line kept here.
        super(type, object);
        this.message = message;
    }

    /**
     * Null for events built without a ChatLine.
     */
    public final ChatLine getMessage() {
		return message;
	}

    /**
     * The Type constant the event was built with (BaseEvent's data).
     */
    public final Type getType() {
        return (Type) getData();
    }
}
