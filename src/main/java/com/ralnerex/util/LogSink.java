/*
 * Output target for Logger's debug, info and error messages.
 */
package com.ralnerex.util;

public interface LogSink {

    void debug(String tag, String msg);

    void error(String tag, String msg, Throwable cause);

    void info(String tag, String msg);
}
