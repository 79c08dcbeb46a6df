/*
 * Callbacks for a keyed transfer: percent progress, error, completion and cancellation.
 */
package com.ralnerex.util;

public interface ProgressListener {

    void onProgress(String key, int progressInPercent);

    void onError(String key, Exception error);

    void onComplete(String key);

    void onCancel(String key);
}
