/*
 * IOException the progress streams throw when their listener reports cancellation.
 */
package com.ralnerex.util;

import java.io.IOException;

public final class CancelledException extends IOException {
	public CancelledException() {
	}

	public CancelledException(String msg) {
		super(msg);
	}
}
