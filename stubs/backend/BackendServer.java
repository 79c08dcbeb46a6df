/*
 * Stand-in for the app's backend server (the real one can't be had), written from the
 * client's calls in src/main/java/com/ralnerex/sdk and the app under
 * src/main/java/com/ralnerex/android. See ../shared/notes/survey-sdk.md sections 4 and 5.
 */
package backend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The backend stand-in: a socket port speaking the client's line protocol (the client's
 * {@code ralnerex.server.port}, default 110) and an HTTP port (80, which the client fixes for
 * {@code /dispatch}, peek and media {@code /proxy}), both on loopback.
 *
 * <p>Run: {@code java -cp <classes> backend.BackendServer [socketPort [httpPort]]}. Ports may
 * also come from the system properties {@code backend.socketPort} and {@code backend.httpPort};
 * 0 picks a free port. Other properties: {@code backend.bind} (default 127.0.0.1),
 * {@code backend.host} (host put in media URLs, migration and, when set, the {@code check}
 * answer; default 127.0.0.1), {@code backend.followUpDelay} (ms that pushes wait after a sign-in
 * reply, default 250), {@code backend.sessionTimeout} (seconds a session without connection is
 * kept, default 1800), {@code backend.updateStatus}/{@code backend.updateUrl} (the
 * {@code check} answer about client updates).
 *
 * <p>From a test: {@code BackendServer server = new BackendServer(0, 0); server.start();}
 * then {@link #getSocketPort()} / {@link #getHttpPort()}, and {@link #stop()}.
 */
public final class BackendServer implements AutoCloseable {

    /** The client's default {@code ralnerex.server.port}. */
    public static final int DEFAULT_SOCKET_PORT = 110;
    /** The port the client fixes for HTTP ({@code http://<server>:80/dispatch}). */
    public static final int DEFAULT_HTTP_PORT = 80;

    private static final Logger LOG = createLogger();

    private final int requestedSocketPort;
    private final int requestedHttpPort;
    private final AtomicInteger connections = new AtomicInteger();

    private ServerSocket socketServer;
    private HttpFront httpFront;
    private Backend backend;
    private volatile boolean running;

    /**
     * @param socketPort port for the line protocol, 0 for any free port
     * @param httpPort   port for HTTP, 0 for any free port
     */
    public BackendServer(int socketPort, int httpPort) {
        this.requestedSocketPort = socketPort;
        this.requestedHttpPort = httpPort;
    }

    /** Binds both ports on the loopback address and starts serving. */
    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        final InetAddress bind = InetAddress.getByName(System.getProperty("backend.bind", "127.0.0.1"));
        socketServer = bindServer(bind, requestedSocketPort);
        final ServerSocket httpServer;
        try {
            httpServer = bindServer(bind, requestedHttpPort);
        } catch (IOException e) {
            socketServer.close();
            throw e;
        }
        final String configuredHost = System.getProperty("backend.host");
        backend = new Backend(LOG,
                configuredHost != null ? configuredHost : bind.getHostAddress(),
                configuredHost != null,
                socketServer.getLocalPort(),
                httpServer.getLocalPort(),
                Long.getLong("backend.followUpDelay", 250L),
                Long.getLong("backend.sessionTimeout", 1800L) * 1000L);
        httpFront = new HttpFront(httpServer, backend);
        running = true;
        startThread("backend-socket-accept", this::acceptSockets);
        startThread("backend-http-accept", httpFront);
        backend.executor.scheduleWithFixedDelay(() -> httpFront.prune(3600_000L), 10, 10,
                java.util.concurrent.TimeUnit.MINUTES);
        LOG.info("backend stand-in " + Backend.VERSION + " listening: socket " + bind.getHostAddress() + ":"
                + getSocketPort() + ", http " + bind.getHostAddress() + ":" + getHttpPort());
    }

    /** Closes the ports and all connections; the state is dropped. */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        try {
            socketServer.close();
        } catch (IOException ignore) {
            // closing anyway
        }
        httpFront.stop();
        backend.shutdown();
        LOG.info("backend stand-in stopped");
    }

    @Override
    public void close() {
        stop();
    }

    /** The bound socket (line protocol) port. */
    public int getSocketPort() {
        return socketServer == null ? -1 : socketServer.getLocalPort();
    }

    /** The bound HTTP port. */
    public int getHttpPort() {
        return httpFront == null ? -1 : backend.httpPort();
    }

    /** Pushes a server system message (EMF type 15) to every session; returns how many. */
    public int sendSystemMessage(String message) {
        return backend.systemMessage(message);
    }

    /** Asks every session to migrate (EMF type 38, status=request); returns how many. */
    public int requestMigration() {
        return backend.requestMigration();
    }

    /** A plain-text dump of users, IM identities and sessions. */
    public String dumpState() {
        return backend.dump();
    }

    private void acceptSockets() {
        while (running) {
            try {
                final Socket socket = socketServer.accept();
                socket.setTcpNoDelay(true);
                final SocketLink link = new SocketLink(socket, backend, connections.incrementAndGet());
                startThread("backend-" + link.name(), link);
            } catch (IOException e) {
                if (running) {
                    LOG.warning("socket accept failed: " + e);
                }
            }
        }
    }

    private static ServerSocket bindServer(InetAddress bind, int port) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bind, port), 50);
        return server;
    }

    private static void startThread(String name, Runnable body) {
        final Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static Logger createLogger() {
        final Logger logger = Logger.getLogger("backend");
        logger.setUseParentHandlers(false);
        final ConsoleHandler handler = new ConsoleHandler();
        handler.setLevel(Level.ALL);
        handler.setFormatter(new Formatter() {
            private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");

            @Override
            public synchronized String format(LogRecord record) {
                final StringBuilder sb = new StringBuilder()
                        .append(time.format(new Date(record.getMillis()))).append(" backend ")
                        .append(record.getLevel() == Level.INFO ? "" : record.getLevel() + " ")
                        .append(formatMessage(record)).append(System.lineSeparator());
                if (record.getThrown() != null) {
                    sb.append(record.getThrown()).append(System.lineSeparator());
                }
                return sb.toString();
            }
        });
        logger.addHandler(handler);
        return logger;
    }

    /**
     * Starts the stand-in and serves until the process ends.
     *
     * @param args {@code [socketPort [httpPort]]}; defaults from {@code backend.socketPort} /
     *             {@code backend.httpPort}, else 110 and 80
     */
    public static void main(String[] args) throws Exception {
        final int socketPort = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("backend.socketPort", DEFAULT_SOCKET_PORT);
        final int httpPort = args.length > 1 ? Integer.parseInt(args[1])
                : Integer.getInteger("backend.httpPort", DEFAULT_HTTP_PORT);
        final BackendServer server = new BackendServer(socketPort, httpPort);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "backend-shutdown"));
        Thread.currentThread().join();
    }
}
