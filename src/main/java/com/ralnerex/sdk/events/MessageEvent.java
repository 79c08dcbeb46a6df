/*
 * Event holding a single string, set when it is built and returned by getText.
 */
package com.ralnerex.sdk.events;

import com.ralnerex.sdk.Event;

import java.io.Serializable;

public class MessageEvent implements Event, Serializable {

    private final String key;

    public MessageEvent(final String key) {
        this.key = key;
    }

    public String getText() {
        return key;
    }
}
