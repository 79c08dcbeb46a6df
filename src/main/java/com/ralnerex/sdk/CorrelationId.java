package com.ralnerex.sdk;

/**
 * Corresponds to some unique id of an object.
 *
 */
public interface CorrelationId {
}
