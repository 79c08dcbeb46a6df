package com.ralnerex.sdk;

import java.util.Map;

/**
 * Web message.
 *
 */
public interface WebMessage {
    /**
     * Indicates that raw format is EMF.
     */
    int RAW_FORMAT_EMF = 1;

    /**
     * Returns the account that has received the message.
     *
     * @return the account that has received the message
     */
    String getAccount();

    /**
     * Returns message's correlation id or null if there is none.
     *
     * @return message's correlation id
     */
    CorrelationId getCorrelationId();

    /**
     * Returns the name of the network over which the message has been received.
     *
     * @return the name of the network over which the message has been received
     */
    String getNetwork();

    /**
     * Returns the parameter.
     * @param key parameter key
     * @return the parameter value or null if parameter is not found
     */
    String getParameter(String key);

    /**
     * Returns the message parameters.
     *
     * @return the message parameters
     */
    Map<String, String> getParameters();

    /**
     * Returns the raw message.
     *
     * @return the raw message
     */
    String getRaw();

    /**
     * Returns format of raw (see RAW_FORMAT constants).
     *
     * @return format of raw
     */
    int getRawFormat();

    /**
     * Returns the time when message was received.
     *
     * @return the time when message was received
     */
    long getTime();

    /**
     * Returns the message type.
     *
     * @return the message type
     */
    WebMessageType getType();

    /**
     * Sets the parameter.
     * @param key parameter key
     * @param value parameter value
     */
    void setParameter(String key, String value);

    /**
     * Returns byte representation of the web message.
     *
     * @return byte[]
     */
    byte[] toByteArray();

    /**
     * Returns short string.
     *
     * @return short string
     */
    String toShortString();
}
