/*
 * Adapts java.net.HttpURLConnection to the HttpConnection interface. The constructor opens the
 * connection, requests identity encoding, enables input and applies the mode. The mode sets the
 * timeouts; for modes -1, 1 and 2 it also turns on chunked streaming and routes the streams
 * through ConnectionUtil wrappers. The remaining methods delegate to the connection, and
 * disconnect flushes any output stream before releasing it.
 */
package com.ralnerex.android.http;

import com.ralnerex.http.HttpConnection;
import com.ralnerex.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Internal implementation of HttpConnection based on the platform's HttpUrlConnection
 * stack.
 */
final class HttpUrlConnectionWrapper implements HttpConnection {

    /**
     * Mode 0 gives 15-second timeouts, while -1, 1 and 2 give 60-second timeouts with chunked
     * streaming. Any other value leaves the connection's timeouts as they are.
     */
    private int mode;

    private InputStream inputStream;

    private OutputStream outputStream;

    private HttpURLConnection connection;

    private URL url;

    HttpUrlConnectionWrapper(final String url, final int mode) throws IOException {
        try {
            this.url = new URL(url);
            this.connection = (HttpURLConnection) this.url.openConnection();
            // Identity encoding asks the server to send the body uncompressed.
            this.connection.setRequestProperty("Accept-Encoding", "identity");
            this.connection.setDoInput(true);
            setMode(mode);
        } catch (IOException e) {
            Logger.error(ConnectionUtil.TAG, "Exception creating HTTP connection", e);
            if (this.connection != null) {
                this.connection.disconnect();
            }
            throw e;
        }
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // The stream is fetched once and cached, so repeated calls return the same, possibly
        // wrapped, stream.
        if (inputStream == null) {
            inputStream = connection.getInputStream();
            // Modes -1, 1 and 2 read through the wrapped stream
            if (mode == -1 || mode == 1 || mode == 2) {
                inputStream = ConnectionUtil.wrapInputStream(inputStream);
            }
        }
        return inputStream;
    }

    public void setMode(final int newMode) {
        this.mode = newMode;
        switch (mode) {
            case -1:
            case 1:
            case 2:
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                try {
                    // An argument of 0 selects the default chunk length.
                    connection.setChunkedStreamingMode(0);
                } catch (IllegalStateException e) {
                    // Already connected: the streaming mode can no longer change.
                }
                // Streams that are already open are wrapped too, so a later switch to these modes
                // still routes them through ConnectionUtil.
                if (inputStream != null) {
                    inputStream = ConnectionUtil.wrapInputStream(inputStream);
                }
                if (outputStream != null) {
                    outputStream = ConnectionUtil.wrapOutputStream(outputStream);
                }
                break;
            case 0:
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                break;
        }
    }

    @Override
    public void setRequestMethod(final String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(final String name, final String value) {
        connection.setRequestProperty(name, value);
    }

    @Override
    public String getHeaderField(final String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public void disconnect() throws IOException {
        // The fields are cleared before the flush, so later calls find no connection. The finally
        // block releases the connection even when flush throws.
        HttpURLConnection c = connection;
        if (c != null) {
            url = null;
            connection = null;
            try {
                if (outputStream != null) {
                    outputStream.flush();
                }
            } finally {
                c.disconnect();
            }
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }
}
