package com.ralnerex.android.attachment;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that encodes the bytes using the Base64 encoding
 * scheme and writes the encoded data to the target OutputStream. Call
 * {@link #close} when you are done writing data to this stream in order to
 * finish the encoding process properly.
 *
 */
public final class Base64OutputStream extends FilterOutputStream {

    /**
     * Encoder or decoder chosen once by the constructor. Both share the Base64Coder buffer
     * contract.
     */
    private final Base64Coder coder;
    private final int flags;

    private byte[] buffer = null;
    private int bufferedCount = 0;

    /**
     * Performs Base64 encoding on the data written to the stream,
     * writing the encoded data to <code>out</code>.
     *
     * @param out the OutputStream to write the encoded data to.
     * @param flags bit flags for controlling the encoder.
     */
    public Base64OutputStream(OutputStream out, int flags) {
        this(out, flags, true);
    }

    /**
     * Performs Base64 encoding or decoding on the data written to the
     * stream, writing the encoded/decoded data to <code>out</code>.
     *
     * @param out the OutputStream to write the processed data to.
     * @param flags bit flags for controlling the processor.
     * @param encode true to encode data, false to decoded data.
     */
    public Base64OutputStream(OutputStream out, int flags, boolean encode) {
        super(out);
        this.flags = flags;
        if (encode) {
            coder = new Base64Encoder(flags, null);
        } else {
            coder = new Base64Decoder(flags, null);
        }
    }

    /**
     * Finish the encoding process. Unfortunately, the padding guarantee
     * of a multiple of 4 characters output from a Base64 encoder does
     * not occur until the end of the stream, so this must be called otherwise
     * padding '=' characters will not be correctly appended to the stream.
     *
     * The underlying OutputStream is closed, or only flushed when
     * flag 0x10 is set.
     */
    @Override
    public void close() throws IOException {
        IOException thrown = null;
        try {
            // Buffered single bytes must reach the coder before the final call, or they would be
            // lost.
            flushBuffer();
            // The empty final call makes the coder emit any pending partial group and its padding.
            encodeChunk(EMPTY, 0, 0, true);
        } catch (IOException e) {
            thrown = e;
        }

        try {
            // Flag 0x10 keeps the target stream open.
            if ((flags & 0x10) == 0) {
                out.close();
            } else {
                out.flush();
            }
        } catch (IOException e) {
            // Reported unless encoding already failed, in which case that error is kept.
            if (thrown == null) {
                thrown = e;
            }
        }

        // An exception is thrown only after the target stream has been closed or flushed.
        if (thrown != null) {
            throw thrown;
        }
    }

    @Override
    public void write(int b) throws IOException {
        // The 1024-byte buffer is allocated on the first single-byte write only.
        if (buffer == null) {
            buffer = new byte[1024];
        }
        // A full buffer is encoded before the new byte is stored, so the buffer never overflows.
        if (bufferedCount >= buffer.length) {
            encodeChunk(buffer, 0, bufferedCount, false);
            bufferedCount = 0;
        }

        buffer[bufferedCount++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Calls with len 0 or less do nothing. Pending single bytes are written first so the
        // output keeps the input order.
        if (len > 0) {
            flushBuffer();
            encodeChunk(b, off, len, false);
        }
    }

    private void flushBuffer() throws IOException {
        if (bufferedCount > 0) {
            encodeChunk(buffer, 0, bufferedCount, false);
            bufferedCount = 0;
        }
    }

    /**
     * Runs the coder over the given bytes and writes its output to the
     * target stream, reusing the coder's output buffer when it is big enough.
     */
    private void encodeChunk(byte[] b, int off, int len, boolean finish) throws IOException {
        Base64Coder coder = this.coder;
        byte[] buf = coder.buffer;
        int maxSize = coder.maxOutputSize(len);
        // The output buffer only grows. A larger one replaces the coder's buffer and is reused by
        // later calls.
        if (buf == null || buf.length < maxSize) {
            buf = new byte[maxSize];
            coder.buffer = buf;
        }

        if (!coder.process(b, off, len, finish)) {
            throw new Base64DecodingException("bad base-64");
        }
        // Only outputLength bytes are valid, since the buffer may be larger than this call's
        // output.
        out.write(coder.buffer, 0, coder.outputLength);
    }

    /**
     * Empty input for the final call to the coder.
     */
    private static byte[] EMPTY = new byte[0];
}
