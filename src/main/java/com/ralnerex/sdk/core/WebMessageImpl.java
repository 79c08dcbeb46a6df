/*
 * Holds one message: time, type, account, network and a map of string parameters, plus a cached
 * raw line and its format. The setters for time, type, network and account and both parameter
 * methods clear that cache by setting the line to null and the format to 0. After such a change,
 * getRaw returns null until setRaw is called again. toByteArray hands the whole message to
 * EMFUtils for encoding.
 */
package com.ralnerex.sdk.core;

import com.ralnerex.sdk.CorrelationId;
import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.WebMessageType;
import com.ralnerex.sdk.core.util.EMFUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WebMessageImpl implements WebMessage, Serializable {

    private String data;

    private String account;

    private long time;

    private WebMessageType type;

    private String network;

    private Map<String, String> params;

    /**
     * Stamps the current clock time and starts with an empty mutable map; type, account and
     * network stay null until set.
     */
    public WebMessageImpl() {
        time = System.currentTimeMillis();
        params = new HashMap<String, String>();
    }

    public WebMessageImpl(
            final long time,
            final String network,
            final String account,
            final WebMessageType type,
            final Map<String, String> params) {
        this.time = time;
        this.network = network;
        this.account = account;
        this.type = type;
        // Keeps the caller's map itself, not a copy. It must be non-null for the parameter methods
        // and mutable for addParameter and setParameter.
        this.params = params;
    }

    /**
     * Access the properties of the message through a Map. This Map
     * consists of parameter-name, parameter-value pairs.
     *
     * @return an unmodifiable Map of the parameter-name, parameter-value pairs.
     */
    public final Map<String, String> getParameters() {
        // The view follows later parameter changes but rejects writes made through it.
        return Collections.unmodifiableMap(params);
    }

    public final void setTime(final long time) {
        this.time = time;
        // Clearing the raw line keeps getRaw from returning text that no longer matches the
        // fields.
        setRaw(null, 0);
    }

    public final void setType(final WebMessageType type) {
        this.type = type;
        setRaw(null, 0);
    }

    public final void setNetwork(final String net) {
        network = net;
        setRaw(null, 0);
    }

    public final void setAccount(final String acc) {
        account = acc;
        setRaw(null, 0);
    }

    public final long getTime() {
        return time;
    }

    public final WebMessageType getType() {
        return type;
    }

    public final String getAccount() {
        return account;
    }

    public final String getNetwork() {
        return network;
    }

    public final void addParameter(final String name, final String value) {
        // Same effect as setParameter: a repeated name replaces the old value, and the raw cache
        // is cleared.
        params.put(name, value);
        setRaw(null, 0);
    }

    public final void setParameter(final String key, final String value) {
        params.put(key, value);
        setRaw(null, 0);
    }

    public final String getParameter(final String name) {
        return params.get(name);
    }

    public final String getData() {
        return data;
    }

    public final void setData(final String data) {
        // Unlike the other setters, this leaves the cached raw line and format as they are.
        this.data = data;
    }

    public final CorrelationId getCorrelationId() {
        return null;
    }

    public final String toString() {
        final StringBuilder buffer = new StringBuilder();
        // One field per line, each prefixed with a newline, for multi-line logs; toShortString
        // gives a single-line form.
        buffer.append("\ntime = " + time);
        buffer.append("\ntype = " + type);
        buffer.append("\naccount = " + account);
        buffer.append("\nnetwork = " + network);
        buffer.append("\nParameters:");
        for (String name : params.keySet()) {
            buffer.append("\nname = " + name + "; value = " + params.get(name));
        }
        return buffer.toString();
    }

    public final String toShortString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("WebMessage[" + type);
        buffer.append("] (time: " + time);
        buffer.append(", account: " + account);
        buffer.append("[" + network);
        buffer.append("]) Parameters:");
        for (String name : params.keySet()) {
            buffer.append(name + ": " + params.get(name) + "; ");
        }
        return buffer.toString();
    }

    public final byte[] toByteArray() {
        try {
            return EMFUtils.toEMF(this);
        } catch (IOException ex) {
            // Wraps the checked IOException from encoding in an unchecked RuntimeException, so
            // callers need not declare it.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Volatile, so a value written on one thread is visible to readers on others.
     */
    private volatile String raw;

    private volatile int rawFormat;

    public final String getRaw() {
        return raw;
    }

    /**
     * A null line with format 0 is how the setters above mark the cache as out of date.
     */
    public final void setRaw(final String line, final int format) {
        raw = line;
        rawFormat = format;
    }

    public final int getRawFormat() {
        return rawFormat;
    }

}
