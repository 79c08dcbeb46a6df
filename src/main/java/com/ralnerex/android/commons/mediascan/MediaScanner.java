/*
 * Asks the system media scanner to index one file. start connects, the connection callback scans
 * the stored path and MIME type, and the completion callback disconnects and drops the connection,
 * so each instance scans at most once.
 */
package com.ralnerex.android.commons.mediascan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ralnerex.util.Logger;

public class MediaScanner implements android.media.MediaScannerConnection.MediaScannerConnectionClient {

    private static final String TAG = MediaScanner.class.getSimpleName();

    private final MediaScanListener listener;
    private final String path;
    private final String mimeType;

    private MediaScannerConnection scanner;

    public MediaScanner(final Context context, final String path, final String mimeType,
            final MediaScanListener listener) {

        this.path = path;
        this.mimeType = mimeType;
        this.listener = listener;

        scanner = new MediaScannerConnection(context, this);
    }

    /**
     * Does nothing after a scan has completed, since the connection is then null.
     */
    public final void start() {
        if (scanner != null) {
            scanner.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        if (scanner != null) {
            scanner.scanFile(path, mimeType);
        }
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        Logger.log(TAG, "onScanCompleted!!! path: " + path + ", uri: " + uri);

        if (listener != null) {

        }

        if (scanner != null) {

            scanner.disconnect();
        }

        // Clearing the field makes later start and connect callbacks no-ops.
        scanner = null;
    }
}
