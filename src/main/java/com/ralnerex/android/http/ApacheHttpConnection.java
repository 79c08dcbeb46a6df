/*
 * Adapts the Apache HttpClient to the ExtendedHttpConnection interface with deferred execution.
 * setRequestMethod and setRequestProperty only record the request and headers. The first call that
 * needs a result (openInputStream, getHeaderField, getResponseCode or getResponseMessage) runs
 * ensureExecuted. That method builds a request if none was chosen, attaches the headers and any
 * body, executes the request and buffers the whole entity into responseBytes. Once a response is
 * stored, later calls reuse it, so a method or header set after that point has no effect.
 */
package com.ralnerex.android.http;

import com.ralnerex.http.ExtendedHttpConnection;
import com.ralnerex.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

/**
 * Internal implementation of HttpConnection based on the Apache HTTP client stack.
 */
final class ApacheHttpConnection implements ExtendedHttpConnection {

    /**
     * Returned as an empty stream when the response has no entity.
     */
    private static final byte[] EMPTY_BODY = new byte[0];

    private final HttpClient client;

    private final URL url;

    private final Map<String, String> headers;

    /**
     * Null until setRequestMethod or ensureExecuted creates it. disconnect aborts whichever
     * request exists.
     */
    private HttpUriRequest request;

    /**
     * Set once execute returns. ensureExecuted does nothing while this is non-null.
     */
    private HttpResponse response;

    private ByteArrayOutputStream bodyBuffer;

    private InputStream bodyStream;

    private byte[] responseBytes;

    /**
     * Passed as the length of the InputStreamEntity built from bodyStream.
     */
    private int bodyLength;

    ApacheHttpConnection(final HttpClient client, final String url,
                         final int mode)
            throws MalformedURLException {
        this.client = client;
        this.url = new URL(url);
        this.headers = new HashMap<String, String>();
    }

    @SneakyThrows
    private void ensureExecuted() {
        if (response == null) {
            if (request == null) {
                try {
                    if (bodyBuffer != null || bodyStream != null) {
                        // There is data to write, so this should be a POST.
                        request = new HttpPost(url.toURI());
                    } else {
                        // This is a GET - there is no data to copy over.
                        request = new HttpGet(url.toURI());
                    }
                } catch (URISyntaxException e) {
                    Logger.error(ConnectionUtil.TAG, "URL " + url + "could not be converted into URI", e);
                    throw new IOException(e);
                }
            }
            // Headers are copied only at execution, so every setRequestProperty call made before
            // the first result call applies.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }

            // Only entity-enclosing requests such as POST take a body. A body paired with an
            // explicitly chosen GET or HEAD is not sent.
            if (request instanceof HttpEntityEnclosingRequestBase) {
                // When both bodyStream and bodyBuffer are set, the stream takes precedence.
                if (bodyStream != null) {
                    ((HttpEntityEnclosingRequestBase) request).setEntity(
                            new InputStreamEntity(bodyStream, bodyLength));
                } else if (bodyBuffer != null) {
                    ((HttpEntityEnclosingRequestBase) request).setEntity(
                            new ByteArrayEntity(bodyBuffer.toByteArray()));
                }
            }

            response = client.execute(request);
            if (response != null && response.getEntity() != null) {
                // The entity is read fully into memory here, so the network stream is consumed
                // before any caller opens an input stream.
                responseBytes = EntityUtils.toByteArray(response.getEntity());
            }
        }
    }

    @Override
    public InputStream openInputStream() {
        // Each call returns a fresh stream over the same bytes, so the body can be read more than
        // once.
        if (responseBytes == null) {
            ensureExecuted();
        }

        if (responseBytes != null) {
            return new ByteArrayInputStream(responseBytes);
        }

        return new ByteArrayInputStream(EMPTY_BODY);
    }

    @Override
    @SneakyThrows
    public void setRequestMethod(final String method) {
        // Only GET, POST and HEAD are accepted; any other method throws IllegalArgumentException.
        try {
            if ("GET".equals(method)) {
                this.request = new HttpGet(url.toURI());
            } else if ("POST".equals(method)) {
                this.request = new HttpPost(url.toURI());
            } else if ("HEAD".equals(method)) {
                this.request = new HttpHead(url.toURI());
            } else {
                throw new IllegalArgumentException("Unknown HTTP method type: " + method);
            }
        } catch (URISyntaxException e) {
            Logger.error(ConnectionUtil.TAG, "URL " + url + "could not be converted into URI", e);
            throw new IOException(e);
        }
    }

    @Override
    public void setRequestProperty(final String name, final String value) {
        headers.put(name, value);
    }

    @Override
    public String getHeaderField(final String name) {
        // A null name returns null without executing the request.
        if (name != null) {
            ensureExecuted();
            // Only the first header with this name is returned.
            final Header header = response.getFirstHeader(name);
            if (header != null) {
                return header.getValue();
            }
        }
        return null;
    }

    @Override
    public void disconnect() {
        // Before any request exists, this does nothing.
        if (request != null) {
            request.abort();
        }
    }

    @Override
    public int getResponseCode() {
        ensureExecuted();
        // Executes the request if it has not run yet; for example, a status line "404 Not Found"
        // yields 404.
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public String getResponseMessage() {
        ensureExecuted();
        return response.getStatusLine().getReasonPhrase();
    }
}
