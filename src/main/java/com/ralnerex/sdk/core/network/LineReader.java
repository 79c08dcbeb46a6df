package com.ralnerex.sdk.core.network;

import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.core.util.EMFUtils;
import com.jcraft.jzlib.ZInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

/**
 * Reads lines from an input stream, used by clients to read lines from the server.
 * As EMF can send 3 types of messages,
 * - an EMF protocol message
 * - a JSON object that is the result of a request message sent to the server
 * - binary data, also a result of a request message, for example an image, that needs to be handled separately
 * The handleLine method will take the correct action for each of these messages.
 */
public class LineReader implements Runnable {

    private static final int INITIAL_BUFFER_SIZE = 8192;

    private final String name;
    private final long id;
    private volatile EMFHandler emfHandler;
    private volatile ResultHandler resultHandler;
    private volatile boolean stopped = false;
    private volatile long localLastLineTime = -1;
    private volatile boolean byteCollectMode = false;
    private byte[] byteArray;
    private int byteLength;
    private int baIndex;
    private Hashtable<String, Object> tempResult;

    private InputStream inputStream;

    /**
     * Constructor for our line reader
     *
     * @param inputStream   the input stream, for example the input stream of the socket connection to the server
     * @param emfHandler    the EMF handler that will handle EMF messages
     * @param resultHandler the result handler that will handle JSON results of newly executed actions
     */
    public LineReader(InputStream inputStream, EMFHandler emfHandler, ResultHandler resultHandler) {
        this.inputStream = new BufferedInputStream(inputStream);
        this.emfHandler = emfHandler;
        this.resultHandler = resultHandler;
        this.id = System.currentTimeMillis();
        this.name = "LineReader-" + id;
        localLastLineTime = System.currentTimeMillis();
    }

    /**
     * Switches the reader into binary mode for the next length bytes, which the read loop stores
     * instead of building a line. A negative length throws before any field changes, so the reader
     * stays in text mode.
     */
    private void collectBytes(int length) {
        if (length < 0) {
            throw new IllegalArgumentException("Invalid binary data length: " + length);
        }
        byteCollectMode = true;
        baIndex = 0;
        byteLength = length;
        // the buffer grows as data arrives, up to the announced length
        byteArray = new byte[Math.min(length, INITIAL_BUFFER_SIZE)];
    }

    /**
     * Only sets a flag. The read loop checks it between reads, so a read() that is already blocked
     * keeps the thread until data arrives or the stream ends.
     */
    public void stop() {
        stopped = true;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Reports the drop to the handler only if stop() was not called first. Setting stopped
     * afterwards means a second close() reports nothing.
     */
    private void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
            // failed to close
        }
        if (!stopped) {
            emfHandler.lineReaderDropped();
            stopped = true;
        }
    }

    public final void setEmfHandler(EMFHandler emfHandler) {
        this.emfHandler = emfHandler;
    }

    public final void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * With asynchronously false, run() executes on the caller's thread and returns only when the
     * stream ends, an exception occurs or stop() is noticed.
     */
    public void startRead(boolean asynchronously) {
        if (asynchronously) {
            Thread readerThread = new Thread(this);
            readerThread.setName(getName());
            readerThread.start();
            emfHandler.logDebug("LineReader.startRead() called...LineReader.name: " + getName());
        } else {
            run();
        }
    }

    private synchronized void setLastLineTime(long time) {
        localLastLineTime = time;
    }

    public synchronized long getLastLineTime() {
        return localLastLineTime;
    }

    /**
     * Reads one byte at a time. In text mode bytes are collected until '\n' and decoded as UTF-8.
     * In binary mode bytes fill byteArray until byteLength is reached. Any exception ends
     * the loop, and close() always runs.
     */
    public void run() {
        try {
            int ch = 0;
            StringBuffer line = new StringBuffer();
            ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
            // timer for last line received
            setLastLineTime(System.currentTimeMillis());
            int counter = 0;
            while (ch != -1 && !stopped) {
                ch = inputStream.read();
                if (ch != -1) {
                    // Refreshes the last line time once every 52 bytes, so a long line or a large
                    // binary payload is not taken for silence.
                    if (counter++ > 50) {
                        setLastLineTime(System.currentTimeMillis());
                        counter = 0;
                    }
                    if (byteCollectMode) {
                        // A full buffer doubles but never grows past the announced length. For
                        // example, 20000 bytes grow it from 8192 to 16384 and then to 20000. The
                        // long cast keeps the doubling from overflowing int.
                        if (baIndex == byteArray.length) {
                            byteArray = Arrays.copyOf(byteArray,
                                    (int) Math.min((long) byteArray.length * 2, byteLength));
                        }
                        byteArray[baIndex++] = (byte) ch;
                        // The payload is complete. A get_contacts result is split into lines and
                        // dispatched as EMF messages. Any other action gets the bytes under
                        // "bytes" in the result that handleLine kept.
                        if (baIndex == byteLength) {
                            // we are finished reading!
                            // the data may be gzip compressed, decompressEMFStream detects that
                            if ("get_contacts".equals(resultHandler.getExecutingAction().getName())) {
                                String s = new String(decompressEMFStream(byteArray), "UTF-8");
                                handleMultipleLines(s);
                            } else {
                                tempResult.put("bytes", decompressEMFStream(byteArray));
                                resultHandler.handleResult(tempResult);
                            }
                            // Back to text mode, so the next byte starts a new line.
                            byteCollectMode = false;
                            byteArray = null;
                            tempResult = null;
                        }
                    } else {
                        if (ch == '\n') {
                            line.append(new String(lineBytes.toByteArray(), "UTF-8"));
                            lineBytes.reset();
                            setLastLineTime(System.currentTimeMillis());
                            emfHandler.logDebug("GOT COMPLETE LINE: " + line.toString());
                            // empty lines contain no data
                            if (line.length() > 0) {
                                handleLine(line);
                                // Cleared only after handleLine returns. handleLine may have
                                // switched to binary mode, in which case the next byte goes into
                                // byteArray.
                                line.delete(0, line.length());
                                // last line time is set again once the line has been processed, which may take a while
                                setLastLineTime(System.currentTimeMillis());
                            }
                        } else {
                            lineBytes.write(ch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are not logged once stop() has been called.
            if (!stopped) {
                emfHandler.logException(e.getMessage(), e);
            }
        } finally {
            close();
        }
    }

    /**
     * The caller passes only non-empty lines, so charAt(0) always exists. A '#' line carrying
     * e_length announces a binary payload on the following bytes.
     */
    private void handleLine(StringBuffer line) {
        // if it starts with a '#', it is a JSON object, otherwise it is an EMF message
        if (line.charAt(0) == '#') {
            // parse the EMF response
            Hashtable<String, Object> result = EMFUtils.parseEMFResponse(line.toString());
            // do we have to read some binary data, that follows a line after the JSON line?
            try {
                if (!stopped) {
                    String length = (String) result.get("e_length");
                    if (length != null) {
                        // A non-numeric or negative length is logged by the catch below. The
                        // result is then dropped and the reader stays in text mode.
                        int byteLength = Integer.parseInt(length);
                        if (byteLength == 0) {
                            // nothing follows the line, so the result is complete now
                            if (!"get_contacts".equals(resultHandler.getExecutingAction().getName())) {
                                result.put("bytes", new byte[0]);
                                resultHandler.handleResult(result);
                            }
                        } else {
                            collectBytes(byteLength);
                            // result is handled once the binary data has been read
                            tempResult = result;
                        }
                    } else {
                        // otherwise all was good, handle the result
                        resultHandler.handleResult(result);
                    }
                }
            } catch (Exception e) {
                emfHandler.logException("Exception while reading binary result data", e);
            }
        } else {
            // handle the EMF message and pass it to the EMF handler
            try {
                if (!stopped) {
                    String s = line.toString();
                    // first determine message type
                    if (s.startsWith("36")) {
                        emfHandler.logDebug("handling BATCH message");
                        // this is a server PUSH message packed in a batch
                        WebMessage msg = EMFUtils.parseEMFMessage(s);
                        // The content parameter is decoded and unzipped into several lines, and
                        // each line is dispatched on its own.
                        byte[] batchData = EMFUtils.decodeAndUnzip(msg.getParameter("content").getBytes("UTF-8"));
                        String multipleLines = new String(batchData, "UTF-8");
                        handleMultipleLines(multipleLines);
                    } else {
                        emfHandler.logDebug(s);
                        emfHandler.handleEMF(s);
                    }
                }
            } catch (Exception e) {
                emfHandler.logException("Exception in handleEMF, line = " + line, e);
            }
        }
    }

    /**
     * Wraps the current stream, so every byte read after this call is inflated, including binary
     * payloads and bytes already held by the buffered stream.
     */
    public synchronized void startCompression() {
        inputStream = new ZInputStream(inputStream);
        // sync flush
        ((ZInputStream)inputStream).setFlushMode(2);
    }

    /**
     * split drops trailing empty strings. Each line is handled alone: a failure is logged and the
     * remaining lines still run. Stops early once stop() is called.
     */
    private void handleMultipleLines(String multipleLines) {
        String[] messages = multipleLines.split("\n");
        for (String message : messages) {
            if (stopped) {
                break;
            }
            // each message will be processed so let's reset the idle time
            setLastLineTime(System.currentTimeMillis());
            try {
                emfHandler.handleEMF(message);
            } catch (Exception e) {
                emfHandler.logException("Exception in handleEMF, line = " + message, e);
            }
        }
    }

    /**
     * Returns the input unchanged when it is null, shorter than 4 bytes or not gzip. Otherwise it
     * returns the fully inflated bytes.
     */
    private static byte[] decompressEMFStream(byte[] bytes) throws IOException {
        byte[] decompressedData;
        if ((bytes == null) || (bytes.length < 4)) {
            return bytes;
        }
        // Reads the first two bytes little-endian. The gzip header bytes 0x1f 0x8b give 0x8b1f,
        // which equals GZIP_MAGIC.
        int head = (bytes[0] & 0xff) | ((bytes[1] << 8) & 0xff00);
        // head type must be gzip
        if (GZIPInputStream.GZIP_MAGIC != head) {
            decompressedData = bytes;
        } else {
            GZIPInputStream gzis = null;
            ByteArrayOutputStream baos = null;
            ByteArrayInputStream bais = null;
            byte[] buffer = new byte[2048];
            int length = 0;
            try {
                baos = new ByteArrayOutputStream();
                bais = new ByteArrayInputStream(bytes);
                gzis = new GZIPInputStream(bais);
                while ((length = gzis.read(buffer)) >= 0) {
                    baos.write(buffer, 0, length);
                }
                decompressedData = baos.toByteArray();
            } finally {
                try {
                    baos.close();
                } catch (Exception e) {
                    // ignore
                }
                try {
                    gzis.close();
                } catch (Exception e) {
                    // ignore
                }
                try {
                    bais.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return decompressedData;
    }
}
