/*
 * LogSink that prints each message to standard output as one line, stamped with epoch
 * milliseconds, the level and the tag.
 */
package com.ralnerex.util;

final class ConsoleLogger implements LogSink {

    public final void debug(String tag, String msg) {
        // Example: tag Net and message hi give ###{12345} DEBUG [Net]: hi.
        StringBuilder sb = new StringBuilder()
                .append("###{")
                .append(System.currentTimeMillis())
                .append("} DEBUG [")
                .append(tag)
                .append("]: ")
                .append(msg);
        System.out.println(sb.toString());
    }

    public final void error(String tag, String msg, Throwable cause) {
        StringBuilder sb = new StringBuilder()
                .append("###{")
                .append(System.currentTimeMillis())
                .append("} ERROR [")
                .append(tag)
                .append("]: ")
                .append(msg);

        // Appends the cause's class as Class.toString gives it, e.g. "class
        // java.io.IOException:timeout". The stack trace then goes to standard error after the line
        // is printed.
        if (cause != null) {
            sb.append(", cause: ");
            Class<?> cls = cause.getClass();
            String causeDesc = new StringBuilder().append(cls).append(":").append(cause.getMessage()).toString();
            sb.append(causeDesc);
        }
        System.out.println(sb.toString());

        if (cause != null) {
            cause.printStackTrace();
        }
    }

    public final void info(String tag, String msg) {
        StringBuilder sb = new StringBuilder()
                .append("###{")
                .append(System.currentTimeMillis())
                .append("} INFO [")
                .append(tag)
                .append("]: ")
                .append(msg);
        System.out.println(sb.toString());
    }
}
