package com.ralnerex.sdk.util.compression.zlib;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads a zlib stream, as the server sends it once compression is on. Each block the server
 * sync-flushes can be read as soon as it has arrived.
 */
public final class InflatingInputStream extends InflaterInputStream {

    private int flushMode;

    public InflatingInputStream(final InputStream in) {
        super(in);
    }

    /**
     * The zlib flush mode of the stream (2 = sync flush). Inflating reads each flushed block in
     * any mode, so the value is only kept.
     */
    public void setFlushMode(final int flushMode) {
        this.flushMode = flushMode;
    }
}
