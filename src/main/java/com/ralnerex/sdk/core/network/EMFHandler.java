/*
 * Callbacks for passing each received message line on to be parsed and handled, signalling
 * lineReaderDropped, and logging.
 */
package com.ralnerex.sdk.core.network;

import com.ralnerex.sdk.WebMessage;

public interface EMFHandler {

    WebMessage handleEMF(String emf);

    void lineReaderDropped();

    void logException(String msg, Throwable exception);

    void logDebug(String msg);

}
