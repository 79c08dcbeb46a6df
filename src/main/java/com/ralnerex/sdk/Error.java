package com.ralnerex.sdk;

/**
 * Indicates an error.
 *
 */
public interface Error extends WebMessage {
}
