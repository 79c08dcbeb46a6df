package com.ralnerex.sdk.protocol.stream.request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the requests as a zlib stream once compression is on. In mode 2 (zlib's sync flush) every
 * flush pushes all data written so far to the server, so a request is not held back.
 */
public final class CompressionRequest extends DeflaterOutputStream {

    private int mode = Deflater.NO_FLUSH;

    public CompressionRequest(final OutputStream out, final int level) {
        super(out, new Deflater(level));
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            def.end();
        }
    }

    /**
     * Sets the zlib flush mode used by flush: 2 (Deflater.SYNC_FLUSH) or 0 (no flush).
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }

    @Override
    public void flush() throws IOException {
        if (mode == Deflater.SYNC_FLUSH && !def.finished()) {
            int length;
            while ((length = def.deflate(buf, 0, buf.length, Deflater.SYNC_FLUSH)) > 0) {
                out.write(buf, 0, length);
                if (length < buf.length) {
                    break;
                }
            }
        }
        out.flush();
    }
}
