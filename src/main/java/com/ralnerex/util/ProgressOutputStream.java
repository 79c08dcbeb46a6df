/*
 * Output wrapper that counts bytes written against an expected total and reports percentages in
 * the same way as ProgressInputStream. FilterOutputStream's array writes call write(int) for each
 * byte, so those bytes are counted too.
 */
package com.ralnerex.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {

    private final String key;
    private final ProgressListener listener;
    private final int total;
    private int bytesWritten = 0;
    private int lastPercent = 0;
    private final int updateMode;

    public ProgressOutputStream(
            String key, OutputStream outputStream, ProgressListener listener, int totalSize) {
        this(key, outputStream, listener, totalSize, 2);
    }

    public ProgressOutputStream(
            String key,
            OutputStream outputStream,
            ProgressListener listener,
            int totalSize,
            int updateMode) {
        super(outputStream);
        this.listener = listener;
        this.key = key;
        this.total = totalSize;
        this.updateMode = updateMode;
    }

    public final void write(int b) throws IOException {
        // Checked before counting or writing, so a cancelled byte never reaches the underlying
        // stream.
        if ((listener instanceof CancelableProgressListener)
                && ((CancelableProgressListener) listener).isCancelled(key)) {
            throw new CancelledException("The operation was canceled by the user.");
        }

        ++bytesWritten;
        int previousPercent = lastPercent;
        // Long arithmetic keeps bytesWritten * 100 in range; 256 of 1024 bytes gives 25.
        lastPercent = (int) ((long) bytesWritten * 100 / total);

        if (bytesWritten == total) {
            listener.onProgress(key, 100);
        } else {
            switch (updateMode) {
                case 1:
                    if ((bytesWritten % 512) == 0) {
                        listener.onProgress(key, lastPercent);
                    }
                    break;
                case 2:
                    if ((lastPercent - previousPercent) > 0) {
                        listener.onProgress(key, lastPercent);
                    }
                    break;
            }
        }
        // Progress is reported before the byte is handed on, so 100 can arrive before the final
        // byte is written, or even if that write fails.
        this.out.write(b);
    }
}
