package com.ralnerex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Copies until the input ends or, when len is positive, len bytes are copied (len 0 or less
     * copies the whole input) and returns the same input stream, closed only when closeStream is set.
     */
    public static InputStream copy(InputStream is, OutputStream os, int len, int bufferSize, boolean closeStream) {
        try {
            copyBytes(is, os, len > 0 ? len : Integer.MAX_VALUE);
        } finally {
            if (closeStream) {
                closeInput(is);
            }
        }
        return is;
    }

    /**
     * Null is accepted, and close failures are swallowed.
     */
    public static void closeInput(InputStream is) {
        if (is != null) try {
            is.close();
        } catch (IOException e) {
            // ignores
        }
    }


    private static void copyAll(InputStream is, ByteArrayOutputStream os) {
        copyBytes(is, os, Integer.MAX_VALUE);
    }

    /**
     * Reads chunks of at most 10 KB until the input ends or count bytes are copied. With
     * count 0 the buffer is empty, so nothing is read.
     */
    private static void copyBytes(InputStream is, OutputStream os, int count) {
        try {
            Logger.log("StreamCopy", "copying " + count + " bytes");
            byte buffer[] = new byte[10 * 1024 > count ? count : 10 * 1024]; // at most 10 KB

            int bcount = 0;
            int n = 0;
            do {
                n = is.read(buffer, 0, Math.min(buffer.length, count - bcount));
                if (n > 0) {
                    os.write(buffer, 0, n);
                    bcount += n;
                } else {
                    break;
                }
            } while (bcount < count);

            Logger.log("StreamCopy", "ended with " + bcount + " bytes from " + count + " bytes (" + (count - bcount) + " bytes)");
        } catch (Throwable err) {
            // rethrow never returns; the throw is there only to satisfy the compiler.
            throw rethrow(err);
        }
    }

    private static void closeOutput(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                // ignores
            }
        }
    }

    /**
     * The input is closed only when closeStream is set. The bytes are taken before the finally
     * block runs.
     */
    public static byte[] readAll(InputStream is, boolean closeStream) {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            copyAll(is, bos);
            return bos.toByteArray();
        } finally {
            if (closeStream) {
                closeInput(is);
            }
            closeOutput(bos);
        }
    }

    // passes checked exceptions on without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
