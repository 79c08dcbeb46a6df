/*
 * Stand-in for the app's backend server (the real one can't be had), written from the
 * client's calls in src/main/java/com/ralnerex/sdk/android/transport/HttpPostSender.java,
 * PollTask.java, sdk/android/AndroidClient.java (peek) and android/control/MediaControl.java.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The HTTP side, on raw sockets so that reply header names stay lower-case ({@code e_...};
 * the client's {@code HttpPostSender} matches them case-sensitively). Serves
 * <ul>
 * <li>{@code POST /dispatch}: a form-encoded request; the reply in {@code e_*} headers, and for
 * {@code poll} the queued EMF lines in the body. HTTP clients are told apart by a cookie.</li>
 * <li>{@code POST /proxy}: media {@code send_file} (base64 body) and {@code retrieve_file}.</li>
 * <li>{@code GET /media/<id>}: the stored bytes; {@code /survey}: the survey page;
 * {@code GET /admin/...}: system message, migration request and a state dump.</li>
 * </ul>
 */
final class HttpFront implements Runnable {

    private static final String COOKIE = "rxlink";

    private final ServerSocket server;
    private final Backend backend;
    private final Map<String, HttpLink> links = new ConcurrentHashMap<>();
    private final AtomicInteger connections = new AtomicInteger();
    private volatile boolean stopped;

    HttpFront(ServerSocket server, Backend backend) {
        this.server = server;
        this.backend = backend;
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                final Socket socket = server.accept();
                final Thread t = new Thread(() -> serve(socket), "backend-http-" + connections.incrementAndGet());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!stopped) {
                    backend.log("http accept failed: " + e);
                }
            }
        }
    }

    void stop() {
        stopped = true;
        try {
            server.close();
        } catch (IOException ignore) {
            // closing anyway
        }
    }

    /** Drops HTTP links that have neither a live session nor recent traffic. */
    void prune(long idleMillis) {
        final long now = System.currentTimeMillis();
        links.values().removeIf(l -> now - l.lastSeen > idleMillis
                && (l.session == null || l.session.ended));
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            final InputStream in = new BufferedInputStream(s.getInputStream());
            final OutputStream out = s.getOutputStream();
            while (true) {
                final Request request = readRequest(in, out);
                if (request == null) {
                    break;
                }
                Response response;
                try {
                    response = route(request, s);
                } catch (RuntimeException e) {
                    backend.log("http " + request.method + " " + request.path + " failed: " + e);
                    response = Response.text(500, "Internal Server Error", e.toString());
                }
                final boolean keepAlive = request.keepAlive();
                writeResponse(out, response, keepAlive);
                if (!keepAlive) {
                    break;
                }
            }
        } catch (SocketException e) {
            // client went away
        } catch (IOException e) {
            backend.log("http connection failed: " + e);
        }
    }

    private Response route(Request request, Socket socket) {
        final String path = request.path;
        if (path.equals("/dispatch")) {
            return dispatch(request, socket);
        }
        if (path.equals("/proxy") || path.startsWith("/proxy/")) {
            return proxy(request);
        }
        if (path.startsWith("/media/")) {
            return media(request, path.substring("/media/".length()));
        }
        if (path.equals("/survey")) {
            return survey(request);
        }
        if (path.startsWith("/admin/")) {
            return admin(request, path.substring("/admin/".length()));
        }
        backend.log("http " + request.method + " " + path + " -> 404");
        return Response.text(404, "Not Found", "not found: " + path);
    }

    private Response dispatch(Request request, Socket socket) {
        final Map<String, String> form = Wire.parsePairs(request.bodyText(), '&', true);
        final String action = form.get("e_action");
        final Response response = new Response(200, "OK");
        HttpLink link;
        if ("peek".equals(action)) {
            link = new HttpLink("peek " + socket.getInetAddress().getHostAddress());
        } else {
            link = linkOf(request);
            if (link == null) {
                final String id = UUID.randomUUID().toString().replace("-", "");
                link = new HttpLink("http#" + id.substring(0, 8) + " "
                        + socket.getInetAddress().getHostAddress());
                links.put(id, link);
                response.headers.put("Set-Cookie", COOKIE + "=" + id + "; Path=/");
            }
            link.lastSeen = System.currentTimeMillis();
        }
        final Backend.Reply reply = "poll".equals(action)
                ? backend.poll(form, link)
                : backend.handle(form, link);
        for (Map.Entry<String, String> e : reply.values.entrySet()) {
            response.headers.put(e.getKey(), headerValue(e.getValue()));
        }
        response.headers.put("Content-Type", "text/plain; charset=utf-8");
        response.body = reply.body == null ? new byte[0] : reply.body;
        return response;
    }

    private Response proxy(Request request) {
        // MediaControl writes these values raw (not URL-encoded); most are base64.
        final Map<String, String> form = Wire.parsePairs(request.bodyText(), '&', false);
        if (form.isEmpty() && request.query != null) {
            form.putAll(Wire.parsePairs(request.query, '&', false));
        }
        final Backend.Reply reply = backend.media(form, baseUrl(request));
        final int status = reply.status;
        final Response response = new Response(status, status == 200 ? "OK" : "Not Found");
        for (Map.Entry<String, String> e : reply.values.entrySet()) {
            response.headers.put(e.getKey(), headerValue(e.getValue()));
        }
        response.headers.put("Content-Type", reply.contentType);
        response.body = reply.body == null ? new byte[0] : reply.body;
        return response;
    }

    private Response media(Request request, String id) {
        final Model.Media media = backend.findMedia(id);
        if (media == null) {
            backend.log("http GET /media/" + id + " -> 404");
            return Response.text(404, "Not Found", "no such media: " + id);
        }
        backend.log("http GET /media/" + id + " -> " + media.data.length + " bytes");
        final Response response = new Response(200, "OK");
        response.headers.put("Content-Type", media.contentType());
        response.headers.put("e_content_length", String.valueOf(media.data.length));
        response.body = "HEAD".equals(request.method) ? new byte[0] : media.data;
        return response;
    }

    private Response survey(Request request) {
        final Map<String, String> query = request.query == null
                ? new LinkedHashMap<>() : Wire.parsePairs(request.query, '&', true);
        final String user = query.getOrDefault("user", "");
        final Response response = new Response(200, "OK");
        response.headers.put("Content-Type", "text/html; charset=utf-8");
        if ("POST".equals(request.method)) {
            final Map<String, String> answers = Wire.parsePairs(request.bodyText(), '&', true);
            backend.recordSurvey(user, answers);
            response.body = ("<html><body><h1>Thank you!</h1><p>Your answers were saved.</p>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            backend.log("http GET /survey user=" + user);
            response.body = ("<html><head><title>ralneRex survey</title></head><body>"
                    + "<h1>Tell us what you think</h1>"
                    + "<form method=\"post\" action=\"/survey?user=" + Wire.enc(user) + "\">"
                    + "<p>How do you like the app? <select name=\"rating\"><option>5</option>"
                    + "<option>4</option><option>3</option><option>2</option><option>1</option>"
                    + "</select></p>"
                    + "<p>Which network do you use most? <input name=\"network\"/></p>"
                    + "<p>Anything else? <textarea name=\"comment\"></textarea></p>"
                    + "<p><input type=\"submit\" value=\"Send\"/></p></form></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        return response;
    }

    private Response admin(Request request, String command) {
        final Map<String, String> query = request.query == null
                ? new LinkedHashMap<>() : Wire.parsePairs(request.query, '&', true);
        switch (command) {
            case "system":
                return Response.text(200, "OK", "sent to " + backend.systemMessage(query.getOrDefault("message", ""))
                        + " session(s)\n");
            case "migrate":
                return Response.text(200, "OK", "asked " + backend.requestMigration() + " session(s) to migrate\n");
            case "state":
                return Response.text(200, "OK", backend.dump());
            default:
                return Response.text(404, "Not Found", "admin commands: system?message=..., migrate, state\n");
        }
    }

    private HttpLink linkOf(Request request) {
        final String cookie = request.headers.get("cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            final String p = part.trim();
            if (p.startsWith(COOKIE + "=")) {
                return links.get(p.substring(COOKIE.length() + 1));
            }
        }
        return null;
    }

    private String baseUrl(Request request) {
        final String host = request.headers.get("host");
        return host == null || host.isEmpty() ? backend.httpBase() : "http://" + host;
    }

    private static String headerValue(String value) {
        return value == null ? "" : value.replace('\r', ' ').replace('\n', ' ');
    }

    // --- HTTP/1.1 framing ------------------------------------------------------------------

    private static Request readRequest(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        final String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        final Request request = new Request();
        request.method = parts[0].toUpperCase(Locale.ROOT);
        request.version = parts.length > 2 ? parts[2] : "HTTP/1.0";
        String target = parts[1];
        if (target.startsWith("http://")) {
            final int slash = target.indexOf('/', 7);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        final int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        request.query = q < 0 ? null : target.substring(q + 1);
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            final int colon = header.indexOf(':');
            if (colon > 0) {
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        header.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(request.headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(request.headers.get("transfer-encoding"))) {
            request.body = readChunked(in);
        } else {
            final String length = request.headers.get("content-length");
            final int n = length == null ? 0 : Integer.parseInt(length.trim());
            request.body = in.readNBytes(n);
            if (request.body.length < n) {
                throw new IOException("body cut short");
            }
        }
        return request;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            final String sizeLine = readLine(in);
            if (sizeLine == null) {
                throw new IOException("chunked body cut short");
            }
            final int semi = sizeLine.indexOf(';');
            final int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
            if (size == 0) {
                String trailer;
                while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                    // trailers are ignored
                }
                return body.toByteArray();
            }
            body.write(in.readNBytes(size));
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void writeResponse(OutputStream out, Response response, boolean keepAlive)
            throws IOException {
        final StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(response.reason).append("\r\n");
        for (Map.Entry<String, String> e : response.headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(response.body);
        out.flush();
    }

    /** A parsed HTTP request; header names are lower-cased. */
    private static final class Request {
        String method;
        String path;
        String query;
        String version;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        boolean keepAlive() {
            final String connection = headers.getOrDefault("connection", "");
            if ("HTTP/1.0".equals(version)) {
                return "keep-alive".equalsIgnoreCase(connection);
            }
            return !"close".equalsIgnoreCase(connection);
        }
    }

    /** An HTTP response; header names are written exactly as given. */
    private static final class Response {
        final int status;
        final String reason;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Response(int status, String reason) {
            this.status = status;
            this.reason = reason;
        }

        static Response text(int status, String reason, String text) {
            final Response r = new Response(status, reason);
            r.headers.put("Content-Type", "text/plain; charset=utf-8");
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    /** An HTTP client, known by its cookie; its pushes wait for {@code poll}. */
    static final class HttpLink extends Link {
        private final String name;
        volatile long lastSeen = System.currentTimeMillis();

        HttpLink(String name) {
            this.name = name;
        }

        @Override
        String name() {
            return name;
        }
    }
}
