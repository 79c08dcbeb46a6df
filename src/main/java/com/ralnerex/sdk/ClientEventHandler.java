package com.ralnerex.sdk;

/**
 * Receives various internal client events
 *
 */
public interface ClientEventHandler {
    /**
     * Assert log level.
     */
    public static final int ASSERT = 7;

    /**
     * Debug log level.
     */
    public static final int DEBUG = 3;

    /**
     * Error log level.
     */
    public static final int ERROR = 6;

    /**
     * Info log level.
     */
    public static final int INFO = 4;

    /**
     * Verbose log level.
     */
    public static final int VERBOSE = 2;

    /**
     * Warn log level.
     */
    public static final int WARN = 5;

    /**
     * Get parameters for callback.
     * These parameters are sent when actions are posted to the server and returned in replies.
     *
     * @param callbackId id optional callback id
     * @return parameters for callback
     */
    String getCallbackParameter(String callbackId);

    /**
     * Returns check action that is sent periodically to keep connection alive.
     *
     * @param clientParams extra client parameters
     * @return check action or null if action is not periodic
     */
    Action getCheckAction(RalneRexClientParams clientParams);

    /**
     * Returns handshake action that is sent as a first action after socket connection is established.
     *
     * @return handshake action or null
     */
    Action getHandshakeAction();

    /**
     * Returns recover callback to use for conversion recovery.
     *
     * @return recover callback to use for conversion recovery
     */
    RecoverCallback getRecoverCallback();

    /**
     * Handles client error. Most errors are not passed to error parser and are just notified.
     *
     * @param error the error
     */
    void handleError(Error error);

    /**
     * Handles client event.
     *
     * @param event the event
     */
    void handleEvent(Event event);

    /**
     * Handles web message. Most messages are not passed to error parser and are just notified.
     *
     * @param message the web message
     */
    void handleMessage(WebMessage message);

    /**
     * Checks whether log level is enabled. Log level will be passed to 'log' method only if enabled.
     * @param logLevel log level to check
     * @return true if log level is enabled, false otherwise
     */
    boolean isLogLevelEnabled(int logLevel);

    /**
     * Logs client message.
     *
     * @param level log level (normally int)
     * @param msg log message
     * @param throwable optional exception
     */
    void log(int level, String msg, Throwable throwable);
}
