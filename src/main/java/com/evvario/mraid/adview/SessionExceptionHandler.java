/*
 * Reports each uncaught exception to ErrorReporter with a fixed label and only the exception's
 * message; the thread is ignored.
 */
package com.evvario.mraid.adview;

import com.alvalix.task.ErrorReporter;

/**
 * 	Handler that reports uncaught evvario exceptions
 */
final class SessionExceptionHandler implements Thread.UncaughtExceptionHandler{

	@Override
	public final void uncaughtException(final Thread thread, final Throwable ex) {
		ErrorReporter.report("UNCAUGHT EVVARIO EXCEPTION", ex.getMessage());
	}

}
