/*
 * Sends an Attributes set to one URL as a form-encoded HTTP POST through the supplied Apache
 * HttpClient and turns the reply into a Hashtable. Response headers whose names start with "e_"
 * are copied in under their own names, and the body, gunzipped if the server marked it gzip, is
 * stored as a byte array under "##body-as-bytes##". Failures are logged through the Client rather
 * than thrown, and a reply that yields no entries is returned as null.
 */
package com.ralnerex.sdk.android.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;

/**
 * Sends requests to the server as form-encoded HTTP POSTs.
 */
public final class HttpPostSender {

    private final URL url;
    private final HttpClient httpClient;
    private final Client logger;

    /**
     * Creates a sender for the given URL.
     */
    public HttpPostSender(final URL url, final HttpClient httpClient, final Client logger) {
        this.url = url;
        this.httpClient = httpClient;
        this.logger = logger;
    }

    @Override
    public final String toString() {
        return url.toString();
    }

    /**
     * Sends an attributes to the server through POST communication.
     *
     * @param attrs Request to be sended
     * @return Response from the server
     */
    public final Hashtable send(final Attributes attrs) {

        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        // Stays null until the request has been executed, so any failure before the response
        // arrives makes send return null.
        Hashtable address = null;

        try {

            // A URL that cannot be converted to a URI throws here, which lands in the catch below.
            final HttpPost httpPost = new HttpPost(url.toURI());
            final ByteArrayOutputStream urlEncoded = new ByteArrayOutputStream();

            for (Enumeration e = attrs.getAttributeNames(); e.hasMoreElements();) {
                final String key = (String)e.nextElement();
                // Values are URL-encoded as UTF-8 and every pair ends with "&", so {a: "x y"}
                // becomes "a=x+y&".
                urlEncoded.write((key + "=" + URLEncoder.encode(attrs.getAttribute(key), "UTF-8") + "&").getBytes());
            }

            final HttpEntity entity = new ByteArrayEntity(urlEncoded.toByteArray());
            httpPost.setEntity(entity);
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.addHeader("Accept-Encoding", "gzip");

            final HttpResponse httpResponse = httpClient.execute(httpPost);
            address = new Hashtable();

            final HeaderIterator headerIterator = httpResponse.headerIterator();
            int length = -1;
            while (headerIterator.hasNext()) {
                final Header header = headerIterator.nextHeader();
                final String name = header.getName();
                if (name != null) {
                    if (name.equalsIgnoreCase("content-length")) {
                        // A non-numeric Content-Length throws NumberFormatException, which skips
                        // the body and returns only the headers collected so far.
                        length = Integer.parseInt(header.getValue());
                    } else if (name.startsWith("e_")) {
                        address.put(name, header.getValue());
                    }
                }
            }

            final HttpEntity responseEntity = httpResponse.getEntity();
            if (responseEntity != null) {
                String compression = null;
                final Header contentEncoding = httpResponse.getEntity().getContentEncoding();
                if (contentEncoding != null) {
                    compression = contentEncoding.getValue();
                }

                // Content-Length would describe the compressed bytes, so for gzip the body is read
                // to end of stream instead.
                if ("gzip".equalsIgnoreCase(compression)) {
                    inputStream = new BufferedInputStream(new GZIPInputStream(responseEntity.getContent()));
                } else {
                    inputStream = new BufferedInputStream(responseEntity.getContent());
                }

                if (compression != null) {
                    logger.log(3, "Content is compressed: method=" + compression + ", length=" + responseEntity.getContentLength(), null);
                } else {
                    logger.log(3, "Content is uncompressed", null);
                }

                if (length != -1 && !"gzip".equalsIgnoreCase(compression)) {
                    // Initial capacity is clamped to 0..8192; a length of 100000 starts at 8192
                    // and the buffer grows as needed.
                    baos = new ByteArrayOutputStream(Math.min(Math.max(length, 0), 8192));
                    final byte[] bytes = new byte[1024];
                    int len = 0;
                    int remaining = length;
                    // Each read asks for at most the bytes still expected, so a length of 2500
                    // reads 1024, 1024, then 452 and ignores anything after that.
                    while (remaining > 0
                            && (len = inputStream.read(bytes, 0, Math.min(bytes.length, remaining))) != -1) {
                        baos.write(bytes, 0, len);
                        remaining -= len;
                    }
                    address.put("##body-as-bytes##", baos.toByteArray());

                } else {
                    baos = new ByteArrayOutputStream(8192);
                    final byte[] bytes = new byte[128];
                    int len = 0;
                    while ((len = inputStream.read(bytes)) != -1) {
                        baos.write(bytes, 0, len);
                    }
                    address.put("##body-as-bytes##", baos.toByteArray());
                }
            }
        } catch (Exception e) {
            // Exceptions are logged at level 6 and not rethrown, so callers see either null or
            // whatever headers were gathered before the failure.
            logger.log(6, "Exception on sendRequest: " + e.getMessage(), e);

        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

        }

        // if address has empty properties
        return address != null && address.isEmpty() ? null : address;
    }

    /**
     * Shutdown the connection manager used by the Apache HTTP Client.
     */
    public final void shutdown() {
        httpClient.getConnectionManager().shutdown();
    }
}
