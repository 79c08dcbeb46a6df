/*
 * Reads a server stream byte by byte on its own thread and turns it into newline-terminated UTF-8
 * lines. Lines starting with '#' are header lines parsed into key-value tables; an e_length header
 * switches the reader to binary mode until exactly that many bytes are collected. Those bytes are
 * gunzipped when they carry the gzip magic, then either split into lines or handed with the
 * headers to the ResultHandler. Other lines go to the ConnectionListener's handleMessage, except
 * lines beginning "36", whose decoded content is handled as several lines. lastActivity is
 * refreshed as data arrives so callers can measure inactivity, and finish() runs whenever reading
 * ends.
 */
package com.ralnerex.sdk.connection;

import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.b.encoding.ResponseCodec;
import com.ralnerex.sdk.util.compression.zlib.InflatingInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

public final class LineReader implements Runnable {
  private InputStream input;
  private volatile ConnectionListener handler;

  private volatile ResultHandler resultHandler;
  /**
   * Set by stop() or finish(); checked before every byte read and before each line is dispatched,
   * so a stopped reader ends without calling onConnectionClosed.
   */
  private volatile boolean stopped = false;

  // requirement for measuring inactivity
  private volatile long lastActivity = -1;

  private final long startTime;
  private final String threadName;

  /**
   * While readingBinary is true, incoming bytes fill binaryBuffer from binaryOffset up to the
   * e_length count, and pendingHeaders keeps the header table that announced them.
   */
  private volatile boolean readingBinary = false;
  private byte[] binaryBuffer;
  private int binaryOffset;
  private Hashtable<String, Object> pendingHeaders;

  public LineReader(InputStream in, ConnectionListener handler, ResultHandler resultHandler) {
    this.input = new BufferedInputStream(in);
    this.handler = handler;
    this.resultHandler = resultHandler;
    this.startTime = System.currentTimeMillis();
    this.threadName = "LineReader-" + startTime;

    this.lastActivity = System.currentTimeMillis();
  }

  /**
   * Uses the same lock as getLastActivity, so threads polling for inactivity read the value under
   * that lock.
   */
  private synchronized void setLastActivity(long t) {
    lastActivity = t;
  }

  /**
   * Each newline-separated piece goes to handleMessage on its own; an exception in one piece is
   * reported through onError and the remaining pieces are still handled, but a stop ends the loop
   * early.
   */
  private void handleLines(String line) {
    String[] lines = line.split("\n");
    for (String l : lines) {
      if (stopped) break;
      setLastActivity(System.currentTimeMillis());
      try {
        handler.handleMessage(l);
      } catch (Exception ex) {
        handler.onError("Exception in handleEMF, line = " + l, ex);
      }
    }
  }

  /**
   * Decompresses the given bytes if they start with the gzip magic number,
   * otherwise returns them unchanged.
   */
  private static byte[] gunzip(byte[] data) throws IOException {
    // Bytes 0 and 1 read as a little-endian short must equal 0x8b1f, the gzip magic 0x1f 0x8b;
    // null input, input shorter than four bytes, or other data is returned as is.
    if (null == data || data.length < 4 || 0x8b1f != (0xff & data[0] | ((0xff & data[1]) << 8))) {
      return data;
    }

    byte[] tmp = new byte[2048]; // output buffer
    ByteArrayOutputStream bos = null;
    ByteArrayInputStream bis = null;
    GZIPInputStream gzip = null;

    try {
      bos = new ByteArrayOutputStream();
      bis = new ByteArrayInputStream(data);
      gzip = new GZIPInputStream(bis);
      int readCount;
      // Copies decompressed output in 2048-byte chunks until read returns -1 at the end of the
      // gzip stream.
      while (0 <= (readCount = gzip.read(tmp))) {
        bos.write(tmp, 0, readCount);
      }
      data = bos.toByteArray();
    } finally {
      try {
        bos.close();
      } catch (Exception ex) {
      }
      try {
        gzip.close();
      } catch (Exception ex) {
      }
      try {
        bis.close();
      } catch (Exception ex) {
      }
    }
    return data;
  }

  /**
   * Closes the InputStream and, unless already stopped, notifies the handler
   * and flips the stopped flag
   */
  private void finish() {
    try {
      input.close();
    } catch (IOException ignore) {
    }

    // onConnectionClosed is sent only when reading ended by itself, through end of stream or an
    // error, not after stop(); setting stopped afterwards keeps it from firing a second time.
    if (!stopped) {
      handler.onConnectionClosed();
      stopped = true;
    }
  }

  public final void stop() {
    stopped = true;
  }

  public final void setResultHandler(ResultHandler resultHandler) {
    this.resultHandler = resultHandler;
  }

  /**
   * Runs this reader on a new thread named with the construction time, which getThreadName
   * returns.
   */
  public final void start(boolean connected) {
    // spin up a new thread
    final Thread readThread = new Thread(this);
    readThread.setName(threadName);
    readThread.start();

    handler.log("LineReader.startRead() called...LineReader.name: " + threadName);
  }

  public final String getThreadName() {
    return threadName;
  }

  public final synchronized long getLastActivity() {
    return this.lastActivity;
  }

  /**
   * Replaces the stream in place; run reads the field on every loop, so bytes read after this call
   * pass through the inflater.
   */
  public synchronized final void enableCompression() {
    // wrap the input in an inflating stream using flush mode 2
    input = new InflatingInputStream(input);
    ((InflatingInputStream) input).setFlushMode(2);
  }

  @Override
  public final void run() {
    try {
      StringBuffer line = new StringBuffer();
      ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();

      int c = 0;
      int lastUpdateCount = 0;

      setLastActivity(System.currentTimeMillis());

      while (c != -1 && !stopped) {
        c = input.read();

        if (c != -1) {
          // Refreshes lastActivity on every 52nd byte only: the counter climbs from 0 to 51 on
          // bytes 1 to 51, and byte 52 sees 51 > 50, updates and resets it.
          if (lastUpdateCount > 50) {
            setLastActivity(System.currentTimeMillis());
            lastUpdateCount = 0;
          } else {
            lastUpdateCount++;
          }

          if (readingBinary) {
            // The byte already read counts as the first binary byte and the bulk reads fill the
            // rest, e.g. e_length 10 stores one byte here and asks for the remaining 9.
            binaryBuffer[binaryOffset++] = (byte) c;
            int byteCount = binaryBuffer.length;
            int readCount;
            do {
              readCount = input.read(binaryBuffer, binaryOffset, byteCount - binaryOffset);
              // At end of stream the buffer stays short, so the completion branch below is skipped
              // and the next read ends the loop.
              if (readCount == -1) break;
              binaryOffset += readCount;
              setLastActivity(System.currentTimeMillis());
            } while (binaryOffset != byteCount);

            if (binaryOffset == binaryBuffer.length) {
              // complete!  now do something with it
              if ("get_contacts".equals(resultHandler.getRequest().getName())) {
                handleLines(new String(gunzip(binaryBuffer), "UTF-8"));
              } else {
                pendingHeaders.put("bytes", gunzip(binaryBuffer));
                resultHandler.handleResult(pendingHeaders);
              }

              // we're done!
              readingBinary = false;
              // Clearing the binary state returns the reader to line mode for the next byte.
              binaryBuffer = null;
              pendingHeaders = null;
              continue;
            }


          } else if (c == '\n') {
            // Bytes are collected up to the newline and decoded as UTF-8 in one go, so a
            // multi-byte character is never split.
            line.append(new String(lineBytes.toByteArray(), "UTF-8"));
            lineBytes.reset();
            setLastActivity(System.currentTimeMillis());


            // Process the line here
            if (line.length() > 0) {
              if (line.charAt(0) == '#') {
                // First handle headers
                Hashtable<String, Object> headers = ResponseCodec.parseKeyValues(line.toString());
                try {
                  if (!stopped) {
                    String contentLength = (String) headers.get("e_length");
                    if (contentLength != null) {
                      // A value that is not a number throws here and is reported through onError,
                      // leaving the reader in line mode.
                      int len = Integer.parseInt(contentLength);
                      // Zero completes the result at once with an empty byte array; a positive
                      // length allocates the buffer and defers the result until that many bytes
                      // arrive.
                      if (len == 0) {
                        headers.put("bytes", new byte[0]);
                        resultHandler.handleResult(headers);
                      } else {
                        readingBinary = true;
                        binaryOffset = 0;
                        binaryBuffer = new byte[len];
                        pendingHeaders = headers;
                      }
                    } else {
                      // no binary data follows, so the result is complete
                      resultHandler.handleResult(headers);
                    }
                  }
                } catch (Exception ex) {
                  handler.onError("Exception while reading binary result data", ex);
                }
              } else {
                /*
                * Handling other messages
                *
                */
                try {
                  if (!stopped) {
                    String lineStr = line.toString();
                    // These lines carry base64 gzip text in their content parameter; the decoded
                    // text holds several lines, each dispatched through handleLines.
                    if (lineStr.startsWith("36")) {
                      handler.log("handling BATCH message");
                      LoginInfo info = ResponseCodec.parse(lineStr);
                      String content = info.getParameter("content");
                      handleLines(new String(ResponseCodec.decodeBase64Gzip(content.getBytes("UTF-8")), "UTF-8"));
                    } else {
                      handler.log(lineStr);
                      handler.handleMessage(lineStr);
                    }
                  }
                } catch (Exception ex) {
                  handler.onError("Exception in handleEMF, line = " + line, ex);
                }
              }
              // The line buffer is only emptied here, after a non-empty line was handled.
              line.delete(0, line.length());

              // update last activity
              setLastActivity(System.currentTimeMillis());

            }
          } else {
            // this isn't handling binary responses
            lineBytes.write(c);
          }
        }
      } // end of while loop
    } catch (Exception ex) {
      // An exception after stop() is not reported; otherwise its message and cause go to onError
      // before finish() runs.
      if (!stopped) {
        handler.onError(ex.getMessage(), ex);
      }
    } finally {
      // always close the stream and notify the handler when reading ends
      finish();
    }
  }
}
