/*
 * Stand-in for the app's backend server (the real one can't be had), written from the
 * client's calls in src/main/java/com/ralnerex/sdk/android/transport/SocketConnection.java,
 * ResponseWaiter.java and sdk/connection/LineReader.java.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * One socket client. Reads request lines ({@code k=v;...}), answers each with one reply line
 * ({@code #...}, optionally followed by {@code e_length} raw bytes) and writes the session's
 * pushes as EMF lines between replies. After a handshake with {@code e_compress=true} the
 * output becomes a zlib stream flushed with SYNC_FLUSH after each write; the input becomes one
 * as soon as the client's next bytes start with a zlib header.
 */
final class SocketLink extends Link implements Runnable {

    private static final int ZLIB_HEADER = 0x78;

    private final Socket socket;
    private final Backend backend;
    private final String name;

    private InputStream in;
    /** Guarded by {@link #writeLock}. */
    private OutputStream out;
    private final Object writeLock = new Object();
    /** Serializes flushes so pushes keep their order. */
    private final Object flushLock = new Object();
    /**
     * Pushes are held back while a request is handled and briefly after its reply; each request
     * bumps the generation so that only the latest release lets them go. (No clock is read, so
     * this also works where the clock is faked, e.g. inside a Robolectric sandbox.)
     */
    private volatile boolean held;
    private final AtomicInteger holdGeneration = new AtomicInteger();
    private boolean expectZlib;
    private volatile boolean closed;

    SocketLink(Socket socket, Backend backend, int number) {
        this.socket = socket;
        this.backend = backend;
        this.name = "socket#" + number + " " + socket.getInetAddress().getHostAddress() + ":"
                + socket.getPort();
    }

    @Override
    String name() {
        return name;
    }

    @Override
    boolean isLive() {
        return !closed;
    }

    @Override
    public void run() {
        try {
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            backend.linkOpened(this);
            backend.log(name + " connected");
            String line;
            while ((line = readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                held = true;
                final int generation = holdGeneration.incrementAndGet();
                final Map<String, String> request = Wire.parsePairs(line, ';', true);
                final Backend.Reply reply = backend.handle(request, this);
                writeReply(reply);
                if (reply.followUpDelay > 0) {
                    backend.executor.schedule(() -> release(generation), reply.followUpDelay,
                            TimeUnit.MILLISECONDS);
                } else {
                    release(generation);
                }
            }
        } catch (EOFException e) {
            // the client closed the (compressed) stream
        } catch (IOException e) {
            if (!closed) {
                backend.log(name + " read failed: " + e);
            }
        } finally {
            close();
            backend.linkClosed(this);
            backend.log(name + " closed");
        }
    }

    /** Reads one request line (up to '\n'); switches the input to zlib when it starts with one. */
    private String readLine() throws IOException {
        if (expectZlib) {
            expectZlib = false;
            in.mark(1);
            final int first = in.read();
            if (first < 0) {
                return null;
            }
            in.reset();
            if (first == ZLIB_HEADER) {
                in = new BufferedInputStream(new InflaterInputStream(in));
                backend.log(name + " input is zlib-compressed now");
            } else {
                backend.log(name + " client asked for compression but sends plain requests");
            }
        }
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buffer.write(c);
            }
        }
        if (c == -1 && buffer.size() == 0) {
            return null;
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private void writeReply(Backend.Reply reply) throws IOException {
        synchronized (writeLock) {
            out.write((Wire.replyLine(reply.values) + "\n").getBytes(StandardCharsets.UTF_8));
            if (reply.body != null && reply.values.containsKey("e_length")) {
                out.write(reply.body);
            }
            out.flush();
            if (reply.compress) {
                out = new DeflaterOutputStream(socket.getOutputStream(), new Deflater(9), 512, true);
                expectZlib = true;
                backend.log(name + " output is zlib-compressed now");
            }
        }
    }

    /** Lets held pushes go, unless another request started meanwhile. */
    private void release(int generation) {
        if (holdGeneration.get() == generation) {
            held = false;
            flush();
        }
    }

    @Override
    void wake() {
        if (!held) {
            backend.executor.execute(this::flush);
        }
    }

    /** Writes the bound session's queued pushes, unless pushes are held back or it hibernates. */
    void flush() {
        synchronized (flushLock) {
            final Session s = session;
            if (closed || held || s == null || s.link != this || s.hibernating) {
                return;
            }
            final List<Session.Push> batch = s.drain();
            if (batch.isEmpty()) {
                return;
            }
            try {
                synchronized (writeLock) {
                    for (Session.Push p : batch) {
                        out.write((p.line + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            } catch (IOException e) {
                backend.log(name + " push failed: " + e);
                close();
                return;
            }
            for (Session.Push p : batch) {
                backend.logPush(s, p.line);
                if (p.onDelivered != null) {
                    backend.executor.execute(p.onDelivered);
                    p.onDelivered = null;
                }
            }
        }
    }

    @Override
    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignore) {
            // already closed
        }
    }
}
