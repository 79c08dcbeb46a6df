/*
 * Progress listener that the progress streams poll on every byte so a transfer can be cancelled by
 * key.
 */
package com.ralnerex.util;

public interface CancelableProgressListener extends ProgressListener {

	boolean isCancelled(String key);
}
