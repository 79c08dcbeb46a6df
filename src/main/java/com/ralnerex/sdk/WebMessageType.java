package com.ralnerex.sdk;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonValue;

/**
 * Web message type.
 *
 */
public class WebMessageType implements Serializable {
    /**
     * Status of account - Client can now send messages.
     */
    public static final WebMessageType ACCOUNT = new WebMessageType(20);

    /**
     * This message carries an advertisement.
     */
    public static final WebMessageType BANNER_DATA = new WebMessageType(35);

    /**
     * Buddy info update (only status for now).
     */
    public static final WebMessageType BUDDY_INFO = new WebMessageType(33);

    /**
     * Virtual buzz received.
     */
    public static final WebMessageType BUZZ = new WebMessageType(12);

    /**
     * Batch of messages such as offline messages which should be handled atomically.
     */
    public static final WebMessageType BATCH = new WebMessageType(36);

    /**
     * Message received from contact.
     */
    public static final WebMessageType CHAT = new WebMessageType(3);

    /**
     * Contact activity (eg. state change in blocking / invitation / removal).
     */
    public static final WebMessageType CHAT_CONTACT = new WebMessageType(10);

    /**
     * Contact status change has occurred.
     */
    public static final WebMessageType CONTACT = new WebMessageType(2);

    /**
     * Manual command message.
     */
    public static final WebMessageType COMMAND_MESSAGE = new WebMessageType(1000);

    /**
     * Display picture related messages.
     */
    public static final WebMessageType DISPLAY_PICTURE = new WebMessageType(11);

    /**
     * Client received disconnect.
     */
    public static final WebMessageType DISCONNECT = new WebMessageType(1);

    /**
     * E-Account info.
     */
    public static final WebMessageType EA_ACCOUNT = new WebMessageType(22);

    /**
     * List of supported service for ea login.
     */
    public static final WebMessageType EA_LISTLOGINS = new WebMessageType(23);

    /**
     * Infos like domain / portalkey of eaccount.
     */
    public static final WebMessageType EA_STATUS = new WebMessageType(24);

    /**
     * Email notification.
     */
    public static final WebMessageType EMAIL = new WebMessageType(8);

    /**
     * Message error. Eg. foreign language error, if you are logged in with incorrect account etc.
     */
    public static final WebMessageType ERROR = new WebMessageType(5);

    /**
     * File transfer related messages, MSN.
     */
    public static final WebMessageType FILE_TRANSFER = new WebMessageType(9);

    /**
     * Future fake message types
     */
    public static final WebMessageType FUTURE_TYPE_40 = new WebMessageType(40);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_41 = new WebMessageType(41);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_42 = new WebMessageType(42);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_43 = new WebMessageType(43);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_44 = new WebMessageType(44);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_45 = new WebMessageType(45);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_46 = new WebMessageType(46);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_47 = new WebMessageType(47);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_48 = new WebMessageType(48);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_49 = new WebMessageType(49);

    /**
     * Future fake message type
     */
    public static final WebMessageType FUTURE_TYPE_50 = new WebMessageType(50);

    /**
     * Group related messages such as join / leave room etc.
     */
    public static final WebMessageType GROUP = new WebMessageType(13);

    /**
     * Chat history.
     */
    public static final WebMessageType HISTORY = new WebMessageType(31);

    /**
     * Invitation related messages - YM.
     */
    public static final WebMessageType INVITATION = new WebMessageType(17);

    /**
     * The client should send a message of this type every minute.
     *
     * If the client has a msTimeout > 0, they should also send a message of this type each msTimeout milliseconds.
     */
    public static final WebMessageType KEEP_ALIVE = new WebMessageType(37);

    /**
     * Final message sent after logging in.
     */
    public static final WebMessageType LOGGED = new WebMessageType(0);

    /**
     * A conversion can be migrated from one eChat server to another by sending this message from one eChat server to
     * another or from the client to the server or vice versa.
     *
     * When requested the client will migrate to the destination server specified in the Host parameter after the end
     * of the second minute following the one in which the message was received (the default migration interval is 2
     * minutes).
     */
    public static final WebMessageType MIGRATE = new WebMessageType(38);

    /**
     * MSNObject (handled internally).
     */
    public static final WebMessageType MSNOBJECT = new WebMessageType(14);

    /**
     * Requests from the client to the eChat server to do certain tasks in order to support oAuth networks. Some of
     * those tasks get oAuth tokens back to the client through this message.
     */
    public static final WebMessageType OAUTH = new WebMessageType(39);

    /**
     * OFFLINE_MESSAGE - message delivered offline - YM.
     */
    public static final WebMessageType OFFLINE_MESSAGE = new WebMessageType(18);

    /**
     * Displays Personal/Screen chnage for contact - YM back.
     */
    public static final WebMessageType PERSONAL_MESSAGE = new WebMessageType(16);

    /**
     * Ping request arrived.
     */
    public static final WebMessageType PING = new WebMessageType(21);

    /**
     * Profile / preferences response.
     */
    public static final WebMessageType PROFILE = new WebMessageType(19);

    /**
     * Recent messages.
     */
    public static final WebMessageType RECENT = new WebMessageType(32);

    /**
     * Received screen name.
     */
    public static final WebMessageType SCREEN = new WebMessageType(6);

    /**
     * Contact status change has occurred.
     */
    public static final WebMessageType STATUS = new WebMessageType(7);

    /**
     * System message like captchas etc.
     */
    public static final WebMessageType SYSTEM = new WebMessageType(15);

    /**
     * Targeting information.
     */
    public static final WebMessageType TARGETING = new WebMessageType(25);

    /**
     * Message received from contact.
     */
    public static final WebMessageType TWITTER_CHAT = new WebMessageType(27);

    /**
     * Contact activity (eg. state change in blocking / invitation / removal).
     */
    public static final WebMessageType TWITTER_CONTACT = new WebMessageType(26);

    /**
     * Received typing notification.
     */
    public static final WebMessageType TYPING = new WebMessageType(4);

    /**
     * Virtual contact - for MatchMyBuddy records.
     */
    public static final WebMessageType VIRTUAL_CONTACT = new WebMessageType(29);

    /**
     * Virtual group - for MatchMyBuddy.
     */
    public static final WebMessageType VIRTUAL_GROUP = new WebMessageType(28);

    /**
     * Token Box call id.
     */
    public static final WebMessageType TOKBOXCALLID = new WebMessageType(34);

    /**
     * Widget message.
     */
    public static final WebMessageType WIDGET = new WebMessageType(30);

    /**
     * Array of web message types.
     */
    private static final WebMessageType[] messageTypes = new WebMessageType[]{
        LOGGED, DISCONNECT, CONTACT, CHAT, TYPING, ERROR, SCREEN, STATUS, EMAIL,
        FILE_TRANSFER, CHAT_CONTACT, DISPLAY_PICTURE, BUZZ, GROUP, MSNOBJECT,
        SYSTEM, PERSONAL_MESSAGE, INVITATION, OFFLINE_MESSAGE, PROFILE,
        ACCOUNT, PING, EA_ACCOUNT, EA_LISTLOGINS, EA_STATUS, TARGETING,
        TWITTER_CONTACT, TWITTER_CHAT, VIRTUAL_GROUP, VIRTUAL_CONTACT,
        WIDGET, HISTORY, RECENT, BUDDY_INFO, TOKBOXCALLID, BANNER_DATA, BATCH,
        KEEP_ALIVE, MIGRATE, OAUTH, FUTURE_TYPE_40, FUTURE_TYPE_41, FUTURE_TYPE_42, FUTURE_TYPE_43,
        FUTURE_TYPE_44, FUTURE_TYPE_45, FUTURE_TYPE_46, FUTURE_TYPE_47, FUTURE_TYPE_48, FUTURE_TYPE_49,
        FUTURE_TYPE_50
    };

    /**
     * Type.
     */
    private final int type;

    /**
     * Constructs web message type.
     *
     * @param type the web message type to set
     */
    public WebMessageType(final int type) {
        // The constructor is public, so several distinct objects can share one code. Compare them
        // with equals, not ==. Any int is accepted here: new WebMessageType(99) is legal, but
        // resolveType rejects 99.
        this.type = type;
    }

    /**
     * Returns web message type.
     *
     * @param type web message type
     *
     * @return web message type
     */
    @Deprecated
    public static WebMessageType resolveType(final int type) throws IllegalArgumentException {
        WebMessageType result;

        // messageTypes lists the constants in code order, so messageTypes[i] has code i for 0 to
        // 50 (length 51). A new type must go in at the index equal to its code; a gap or a
        // reordering makes lookups return the wrong constant. The array is declared after every
        // constant, so static initialisation fills it with non-null entries; moving it above them
        // would store nulls.
        if (type < messageTypes.length) {
            // A negative type also passes the length check, and this access then throws
            // ArrayIndexOutOfBoundsException instead of IllegalArgumentException.
            result = messageTypes[type];
        } else {
            switch (type) {
                // 1000 is the only code accepted beyond the array. Codes 51 to 999, and any code
                // above 1000, fall through to the exception.
                case 1000:
                    result = COMMAND_MESSAGE;
                    break;

                default:
                    // The message carries the rejected code, for example "unknown type 60".
                    throw new IllegalArgumentException("unknown type " + type);
            }
        }

        return result;
    }

    /**
     * This is final, so subclasses cannot change equality. Matching uses the code alone, so new
     * WebMessageType(3) equals CHAT.
     */
    @Override
    public final boolean equals(final Object o) {

        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof WebMessageType)) {
            result = false;
        } else {
            final WebMessageType that = (WebMessageType) o;

            result = (type == that.type);
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // The hash is the code itself, which keeps it consistent with equals. Equal codes give
        // equal hashes.
        return type;
    }

    @Override
    public final String toString() {
        // This yields only the numeric code, for example "3" for CHAT, not the constant name.
        return "" + type;
    }

    /**
     * Returns web message type.
     *
     * @return web message type
     */
    @JsonValue
    public final int getType() {
        // @JsonValue makes Jackson serialise a type as this bare int. For example, CHAT is written
        // as 3, not as an object.
        return type;
    }
}
