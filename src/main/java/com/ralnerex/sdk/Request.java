package com.ralnerex.sdk;

/**
 * A request to the server as the RequestFactory builds it: the attribute set a Transport sends.
 */
public interface Request extends Attributes {
}
