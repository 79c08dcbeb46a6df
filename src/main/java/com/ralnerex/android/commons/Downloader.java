package com.ralnerex.android.commons;

import com.ralnerex.util.ProgressListener;

/**
 * Fetches the bytes at a location for ImageDownloader.
 */
public interface Downloader {

    /**
     * @param url      the location of the data.
     * @param listener told of the progress, may be null.
     * @return the data, or null if it could not be fetched.
     */
    byte[] download(String url, ProgressListener listener);
}
