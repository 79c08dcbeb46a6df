package com.ralnerex.sdk.events;

import com.ralnerex.sdk.Event;

import java.io.Serializable;

/**
 * Immutable event holding a single key string.
 */
public class EncryptionKeyEvent implements Event, Serializable {

    private final String key;

    public EncryptionKeyEvent(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
