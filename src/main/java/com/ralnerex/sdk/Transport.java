/*
 * A RequestSender that exposes its RequestFactory and sends Attributes, returning a
 * PendingResponse.
 */
package com.ralnerex.sdk;

public interface Transport extends RequestSender {

    RequestFactory getRequestFactory();

    PendingResponse send(Attributes request);

}
