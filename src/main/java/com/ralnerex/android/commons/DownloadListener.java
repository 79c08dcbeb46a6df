package com.ralnerex.android.commons;

/**
 * Told by ImageDownloader how each queued download ended.
 */
public interface DownloadListener {

    void onSucceeded(String id, byte[] data);

    void onFailed(String id);
}
