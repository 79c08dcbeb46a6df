package com.ralnerex.sdk;

/**
 * Sends requests built by its own factory, as the contact tasks name it; every Transport is one.
 */
public interface RequestSender {

    RequestFactory getRequestFactory();

    PendingResponse send(Attributes request);

}
