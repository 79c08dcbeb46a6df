/*
 * Static logging front that forwards messages to a console sink when logging is enabled and the
 * level allows.
 */
package com.ralnerex.util;

public final class Logger {

    /**
     * A call passes when level is at most its threshold: debug 3, info 4, warn 5, error 6. At 2
     * every call passes; at 5 only warn and error pass.
     */
    private static int level = 2;
    private static boolean enabled = true;
    private static LogSink sink = new ConsoleLogger();

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        if (enabled && (level <= 3)) {
            sink.debug(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable cause) {
        if (enabled && (level <= 6)) {
            sink.error(tag, msg, cause);
        }
    }

    /**
     * Same as the three-argument form with no cause.
     */
    public static void error(String tag, String msg) {
        if (enabled && (level <= 6)) {
            sink.error(tag, msg, null);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled && (level <= 4)) {
            sink.info(tag, msg);
        }
    }

    /**
     * Same as debug.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Same as error.
     */
    public static void log(String tag, String msg, Throwable cause) {
        error(tag, msg, cause);
    }

    /**
     * Warnings go to the sink's info output, at level 5.
     */
    public static void warn(String tag, String msg) {
        if (enabled && (level <= 5)) {
            sink.info(tag, msg);
        }
    }
}
