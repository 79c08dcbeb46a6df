package com.ralnerex.sdk.android.control.events;

import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.io.Serializable;

/**
 * Control events provide information about a state of the system for which no other events can be used like error events.
 */
public final class ControlEvent extends BaseEvent implements Serializable {
    /**
     * Types of {@link ControlEvent control event}.
     */
    public enum Type {
        CONNECTION_ESTABLISHED,
        CONNECTION_FAIL,
        DISCONNECTED,

        APP_MADE_VISIBLE,
        APP_MADE_INVISIBLE,

        APP_ERROR,

        //events related to reconnect
        RECONNECTING,
        RECONNECTED,

        //reconnecting/reconnected while restoring state
        RECONNECTING_FROM_RESTORED_STATE,
        RECONNECTED_FROM_RESTORED_STATE,
        RECONNECT_CANCELED,
        RECONNECT_TIMEOUT,

        SHUTDOWN_MESSAGE,

        QUICKSEARCH_UPDATED,

        OAUTH_PARAMS_REQUEST_FAIL,
        OAUTH_PARAMS_AVAILABLE,

        SURVEY_REQUEST_OK,
        SURVEY_REQUEST_FAIL,
        SURVEY_RECEIVED,

        SUPPORTED_NETWORKS_UPDATED,

        /**
         * A trailing comma is legal in a Java enum, so constants can be appended after this one.
         */
        PEEK_SUCCESSFUL,
    }

    /**
     * Null unless the three-argument constructor is given an account.
     */
    private final IMAccount account;

    /**
     * @brief Constructs a new control event of the provided type.
     *
     * @param type type of the event.
     */
    public ControlEvent(final Type type) {
        // Chains through the two-argument constructor, so data and account both start as null.
        this(type, (Object) null);
    }

    /**
     * @brief Constructs a new control event of the provided type and additional information.
     *
     * @param type type of the event.
     * @param data data for the event.
     */
    public ControlEvent(final Type type, final Object data) {
        // Every constructor ends in the three-argument one, so account is always assigned exactly
        // once.
        this(type, data, null);
    }

    /**
     * @brief Constructs a new control event of the provided type, additional information and account.
     *
     */
    public ControlEvent(final Type type, final Object data, IMAccount account) {
        // The type fills BaseEvent's data and data fills extra, so getExtra returns data.
        super(type, data);
        this.account = account;
    }

    /**
     * The Type constant the event was built with (BaseEvent's data).
     */
    public final Type getType() {
        return (Type) getData();
    }
}
