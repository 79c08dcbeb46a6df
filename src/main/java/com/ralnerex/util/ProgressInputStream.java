/*
 * Input wrapper that counts bytes read against an expected total and reports integer percentages
 * to a listener under a key. It stops with CancelledException when a cancelable listener says so.
 * Bulk reads go through the single-byte read, so every byte is counted and checked.
 */
package com.ralnerex.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends FilterInputStream {

    private final ProgressListener listener;
    private final int total;
    private int bytesRead = 0;
    private int lastPercent = 0;
    private final String key;
    /**
     * 1 reports every 512 bytes and 2, the default, reports whenever the percent rises. Any other
     * value reports only the final 100.
     */
    private final int updateMode;

    public ProgressInputStream(
            String key, InputStream inputStream, ProgressListener listener, int totalSize) {
        this(key, inputStream, listener, totalSize, 2);
    }

    public ProgressInputStream(
            String key,
            InputStream inputStream,
            ProgressListener listener,
            int totalSize,
            int updateMode) {
        super(inputStream);
        this.listener = listener;
        this.key = key;
        this.total = totalSize;
        this.updateMode = updateMode;
    }

    public final int read() throws IOException {
        int result = this.in.read();
        if (result != -1) {
            // The check follows a successful read, so the byte that triggers cancellation has
            // already been consumed and is lost.
            if ((listener instanceof CancelableProgressListener)
                    && ((CancelableProgressListener) listener).isCancelled(key)) {
                throw new CancelledException("The operation was canceled by the user.");
            }
            ++bytesRead;
            int previousPercent = lastPercent;
            // Integer percent: 250 of 1000 bytes gives 25. bytesRead * 100 is computed as a long
            // so large streams stay in range.
            lastPercent = (int) ((long) bytesRead * 100 / total);

            // Reaching total reports 100 in every mode.
            if (bytesRead == total) {
                listener.onProgress(key, 100);
            } else {
                switch (updateMode) {
                    case 1:
                        if ((bytesRead % 512) == 0) {
                            listener.onProgress(key, lastPercent);
                        }
                        break;
                    case 2:
                        // Example with total 1000: byte 10 moves the percent from 0 to 1 and is
                        // reported, while bytes 11 to 19 stay at 1 and are not.
                        if ((lastPercent - previousPercent) > 0) {
                            listener.onProgress(key, lastPercent);
                        }
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Reads at most len bytes one at a time and stops early at end of stream; len 0 returns 0.
     */
    public final int read(byte[] b, int off, int len) throws IOException {
        int i = 0;
        int count = 0;
        while (i < len) {
            int c = this.read();
            if (c == -1) {
                break;
            }
            b[off + count] = (byte) c;
            ++i;
            ++count;
        }
        // end of stream reached before any byte was read
        if (count == 0 && len > 0) {
            return -1;
        }
        return count;
    }
}
