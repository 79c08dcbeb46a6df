/*
 * Marker interface with no methods; any Event instance can go to Client.dispatch.
 */
package com.ralnerex.sdk;

public interface Event {
}
