package com.ralnerex.android.commons;

import android.content.Context;

import com.ralnerex.util.CancelableProgressListener;
import com.ralnerex.util.Logger;
import com.ralnerex.util.ProgressInputStream;
import com.ralnerex.util.ProgressListener;
import com.ralnerex.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Downloads images on the given executor and tells its listeners (the caches) the outcome. An id is
 * queued once at a time. Its downloaders are tried in turn, each up to maxTries times, until one
 * returns data. An id that failed is queued again only by a request that passes a listener (a
 * user's retry), so cache misses alone do not fetch it over and over.
 */
public class ImageDownloader {

    private static final String TAG = ImageDownloader.class.getSimpleName();

    private static final int TIMEOUT = 30000;

    /**
     * Fetches the url itself with a plain HTTP GET.
     */
    public static final Downloader DEFAULT_DOWNLOADER = new HttpDownloader();

    private final ExecutorService executor;
    private final int maxTries;
    private final boolean reportProgress;
    private final Downloader[] downloaders;
    private final Set<DownloadListener> listeners = new HashSet<DownloadListener>();
    private final Set<String> pending = new HashSet<String>();
    private final Set<String> failed = new HashSet<String>();

    public ImageDownloader(final Context context, final ExecutorService executor, final int maxTries,
            final Downloader[] downloaders) {
        this(context, executor, maxTries, false, downloaders);
    }

    /**
     * @param reportProgress whether a request's listener is handed on to the downloaders.
     */
    public ImageDownloader(final Context context, final ExecutorService executor, final int maxTries,
            final boolean reportProgress, final Downloader[] downloaders) {
        this.executor = executor;
        this.maxTries = maxTries;
        this.reportProgress = reportProgress;
        this.downloaders = downloaders;
    }

    public final void addListener(final DownloadListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Queues the download of an image on the executor.
     * @param url Location of the image; null means the id is the location.
     * @param id Identifier the listeners are told.
     * @param listener Told of the progress, may be null.
     */
    public final void enqueue(final String url, final String id, final ProgressListener listener) {
        if (id == null) {
            return;
        }
        synchronized (pending) {
            if (pending.contains(id) || (listener == null && failed.contains(id))) {
                return;
            }
            pending.add(id);
            failed.remove(id);
        }
        executor.execute(new DownloadTask(this, (url != null) ? url : id, id, listener));
    }

    final void download(final String url, final String id, final ProgressListener listener) {
        byte[] data = null;
        try {
            for (final Downloader downloader : downloaders) {
                // A retry is skipped once the listener reports the transfer cancelled.
                for (int i = 0; (data == null) && (i < maxTries) && ((i == 0) || !isCancelled(listener, url)); i++) {
                    try {
                        data = downloader.download(url, reportProgress ? listener : null);
                    } catch (final Exception e) {
                        Logger.error(TAG, "Error downloading " + url, e);
                    }
                }
                if (data != null) {
                    break;
                }
            }
        } finally {
            synchronized (pending) {
                pending.remove(id);
                if (data == null) {
                    failed.add(id);
                }
            }
        }
        final List<DownloadListener> listeners_;
        synchronized (listeners) {
            listeners_ = new ArrayList<DownloadListener>(listeners);
        }
        for (final DownloadListener l : listeners_) {
            if (data != null) {
                l.onSucceeded(id, data);
            } else {
                l.onFailed(id);
            }
        }
    }

    private static boolean isCancelled(final ProgressListener listener, final String key) {
        return (listener instanceof CancelableProgressListener) && ((CancelableProgressListener) listener).isCancelled(key);
    }

    /**
     * Runs one queued download on the executor.
     */
    static final class DownloadTask implements Runnable {
        final ImageDownloader owner;
        final String url;
        final String id;
        final ProgressListener listener;

        DownloadTask(final ImageDownloader owner, final String url, final String id, final ProgressListener listener) {
            this.owner = owner;
            this.url = url;
            this.id = id;
            this.listener = listener;
        }

        @Override
        public final void run() {
            owner.download(url, id, listener);
        }
    }

    /**
     * Plain HTTP GET; null on any answer but 200.
     */
    static final class HttpDownloader implements Downloader {

        @Override
        public final byte[] download(final String url, final ProgressListener listener) {
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                final int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Logger.info(TAG, "Did not receive 200 but " + responseCode + " for " + url);
                    return null;
                }
                in = conn.getInputStream();
                final int length = conn.getContentLength();
                if ((listener != null) && (length > 0)) {
                    // Progress 0 marks the download as started, so it does not read as cancelled.
                    listener.onProgress(url, 0);
                    in = new ProgressInputStream(url, in, listener, length);
                }
                return StreamUtils.readAll(in, true);
            } catch (final IOException e) {
                Logger.error(TAG, "Error downloading " + url, e);
                return null;
            } finally {
                StreamUtils.closeInput(in);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
