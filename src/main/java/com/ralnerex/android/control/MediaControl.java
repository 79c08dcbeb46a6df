/*
 * Uploads and downloads media through a proxy URL built from AppControl's client hash. Uploads are
 * queued as MediaUploadTask objects on a TaskScheduler. uploadWithRetry wraps sendFile, which
 * streams a form-encoded header followed by base64 file bytes over HttpURLConnection and returns
 * the e_url response header. Downloads use Apache HttpClient: a retrieve_file POST, then for full
 * photos a GET of the returned e_url, with gzip decoding and optional progress reporting.
 * Listeners held by the inherited registry receive MediaEvents through fireMediaEvent.
 */
package com.ralnerex.android.control;

import android.util.Base64OutputStream;

import com.ralnerex.sdk.android.control.events.BaseEvent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import lombok.SneakyThrows;

import com.ralnerex.sdk.ServiceException;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.util.InputSource;
import com.ralnerex.util.CancelableProgressListener;
import com.ralnerex.util.Codec;
import com.ralnerex.util.Logger;
import com.ralnerex.util.ProgressInputStream;
import com.ralnerex.util.ProgressListener;
import com.ralnerex.util.ProgressOutputStream;
import com.ralnerex.util.StreamUtils;
import com.ralnerex.util.TaskScheduler;

public class MediaControl extends ListenerRegistry<MediaEventListener> {

    static final String TAG = MediaControl.class.getSimpleName();

    /**
     * Holds the uploads queued by uploadFile; shutdown drops those still waiting.
     */
    private final TaskScheduler taskQueue = new TaskScheduler();

    /**
     * Optimistic guess of how much additional data overhead a gzip encoded stream will have. Used to get a 'decent'
     * impression on the progress of the stream.
     */
    private static final float APPROX_GZIP_ENCODED_CONTENT_LIMIT_MARGIN = 1.5f;

    /**
     * uploadWithRetry rethrows once its count reaches this value. A first call with count 0
     * therefore makes at most four attempts, with counts 0, 1, 2 and 3.
     */
    private static final int MAX_RETRIES_FOR_UPLOAD = 3;

    /**
     * Connect and read timeout in milliseconds, applied only to sendFile's HttpURLConnection; the
     * HttpClient requests set no timeout here.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT = 30000;

    /**
     * Reads the backend's e_content_length header as a size fallback; a missing or unparsable
     * value gives -1. For gzip data the value is scaled by the margin: 1000 becomes 1500, while -1
     * becomes (int) -1.5f = -1, so unknown stays unknown.
     */
    private static int parseContentLength(Map<String, String> headers, boolean isGzipEncoded) {
        final int contentLength;
        String lstr = headers.get("e_content_length");
        if (lstr != null) {
            int tmpContentLength = -1;
            try {
                tmpContentLength = Integer.parseInt(lstr);
            } catch (NumberFormatException e) {
                // ignoring it this time
            }
            contentLength = tmpContentLength;
        } else {
            contentLength = -1;
        }
        final int calculatedContentLength;
        if (isGzipEncoded) {
            // give a 'better' approximated content length when the data is gzip encoded.
            calculatedContentLength = (int) (contentLength * APPROX_GZIP_ENCODED_CONTENT_LIMIT_MARGIN);
        } else {
            calculatedContentLength = contentLength;
        }
        return calculatedContentLength;
    }

    /**
     * Adds a GZIPInputStream only when the entity's Content-Encoding is gzip, then buffers the
     * result. The GZIPInputStream constructor reads the gzip header and may throw IOException,
     * which SneakyThrows lets escape undeclared.
     */
    @SneakyThrows
    private static InputStream wrapResponseStream(HttpResponse response, InputStream inputStream) {
        InputStream original = inputStream;
        if (isGzipEncoded(response)) {
            original = new GZIPInputStream(original);
        }
        // Need to buffer stream
        return new BufferedInputStream(original);
    }

    /**
     * Calls sendFile and, on an IOException, waits 300 ms and recurses with the count incremented.
     * A ServiceException, thrown by sendFile for a non-200 or non-OK reply, is rethrown at once
     * without retrying.
     */
    final String uploadWithRetry(String id, Contact contact, InputSource contentSource,
            ProgressListener progressListener, int retryCount) throws IOException {
        try {
            return sendFile(id, contact, contentSource, progressListener);
        } catch (ServiceException e) {
            Logger.error(TAG, "The server returned an internal error on send file", e);
            // On ServiceExceptions, there is no use on retrying.
            throw e;
        } catch (IOException e) {
            // If the listener can report cancellation and says this id is cancelled, the error is
            // rethrown without another attempt.
            boolean isTransient = progressListener instanceof CancelableProgressListener
                    && ((CancelableProgressListener) progressListener).isCancelled(id);
            if (retryCount >= MAX_RETRIES_FOR_UPLOAD || isTransient) {
                Logger.error(TAG, "Error on uploading media...exceeded amount of retries", e);
                throw e;
            } else {
                Logger.error(TAG, "Error on uploading media...retrying...attempt count: " + retryCount, e);
                try {
                    // Swallowing the InterruptedException clears the thread's interrupt status,
                    // and the retry still follows.
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    // Ignore
                }
                return uploadWithRetry(id, contact, contentSource, progressListener, ++retryCount);
            }
        }
    }

    /**
     * Joins the entries as key=value pairs separated by '&' in the map's iteration order,
     * appending keys and values exactly as given. For example, {a=1, b=2} gives "a=1&b=2", and an
     * empty map gives an empty string.
     */
    private static String buildQueryString(Map<String, String> attributes) {

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        if (!attributes.isEmpty()) {
            // remove '&' at the end
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Builds the retrieve_file form from the current account. e_max is the smaller of width and
     * height, so 120x80 gives 80, and downloadPhoto's -1, -1 gives -1. A HashMap is used, so the
     * order of the posted parameters is not fixed.
     */
    private static Map<String, String> buildRetrieveParams(String url, boolean square, int width, int height) {

        EAccount currentAccount = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();
        String masterHash = currentAccount.getHash();
        String clientHash = currentAccount.getAvatarUrl();

        int max = Math.min(width, height);

        Map<String, String> retrieveFileAttributes = new HashMap<String, String>();
        retrieveFileAttributes.put("e_network", "MASTER");
        retrieveFileAttributes.put("e_format", "jpg"); // currently hardcoded
        retrieveFileAttributes.put("e_max", String.valueOf(max));

        // Square requests set both e_data and e_square to 1; otherwise only e_data is set, to 0.
        if (!square) {
            retrieveFileAttributes.put("e_data", "0");
        } else {
            retrieveFileAttributes.put("e_data", "1");
            retrieveFileAttributes.put("e_square", "1");
        }
        retrieveFileAttributes.put("e_url", Codec.encode(url).toString());
        retrieveFileAttributes.put("e_master_hash", Codec.encode(masterHash).toString());
        retrieveFileAttributes.put("e_client_hash", Codec.encode(clientHash).toString());
        retrieveFileAttributes.put("e_user", Codec.encode(currentAccount.getUserId()).toString());
        retrieveFileAttributes.put("e_action", "retrieve_file");

        return retrieveFileAttributes;
    }

    /**
     * Creates a fresh DefaultHttpClient for each call. A POST sends the parameters as a UTF-8 form
     * body, a GET ignores them, and any other method name throws IOException. Because gzip is
     * requested, callers must check Content-Encoding, as wrapResponseStream does.
     */
    @SneakyThrows
    private static HttpResponse sendHttpRequest(URL url, String method, Map<String, String> parameters) {

        HttpUriRequest httpRequest;

        HttpClient httpClient = new DefaultHttpClient();

        if ("post".equalsIgnoreCase(method)) {
            httpRequest = new HttpPost(url.toString());

            String queryString = buildQueryString(parameters);
            byte[] data = queryString.getBytes("UTF-8");
            ByteArrayEntity entity = new ByteArrayEntity(data);

            ((HttpPost) httpRequest).setEntity(entity);
            httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
        } else if ("get".equalsIgnoreCase(method)) {
            httpRequest = new HttpGet(url.toString());
        } else {
            throw new IOException("Http request method not specified");
        }

        // Tell the server to gzip the data as much as possible
        httpRequest.addHeader("accept-encoding", "gzip");
        return httpClient.execute(httpRequest);
    }

    /**
     * Calls each listener returned by snapshotListeners. A Throwable from one listener is logged,
     * and the remaining listeners still receive the event.
     */
    void fireMediaEvent(MediaControl.MediaEvent event) {
        for (MediaEventListener listener : snapshotListeners()) {
            try {
                listener.onMediaEvent(event);
            } catch (Throwable e) {
                Logger.error(TAG, "Throwable thrown in " + String.valueOf(listener.getClass()), e);
            }
        }
    }

    /**
     * Returns true only when there is an entity whose Content-Encoding value equals gzip ignoring
     * case. No entity, or no header, gives false.
     */
    private static boolean isGzipEncoded(HttpResponse httpResponse) {
        boolean isGzipEncoded = false;
        HttpEntity httpEntity = httpResponse.getEntity();
        if (httpEntity != null) {
            Header contentEncoding = httpEntity.getContentEncoding();
            String contentEncodingValue = contentEncoding != null ? contentEncoding.getValue() : null;
            isGzipEncoded = "gzip".equalsIgnoreCase(contentEncodingValue);
        }
        return isGzipEncoded;
    }

    /**
     * Sends the form and the file in one POST body. The LinkedHashMap keeps insertion order, so
     * the query string ends with "e_data=", and the base64 bytes written right after become that
     * field's value. Success requires HTTP 200 and an e_result header exactly equal to OK,
     * compared case-sensitively. The e_url header is then returned and may be null.
     */
    @SuppressWarnings( {
        "FeatureEnvy"
    })
    private String sendFile(String id, Contact contact, InputSource contentSource,
            ProgressListener progressListener) throws IOException {
        EAccount ea = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();
        URL backendUrl = getProxyUrl();

        String hash = contact.getAccount().getHash();
        String masterHash = ea.getHash();
        String user = contact.getName();
        int originalDataSize = contentSource.length();
        // e_length and the progress total both use the source length after base64 encoding as
        // computed by Codec, because the encoded bytes are what is sent.
        int dataSize = Codec.base64EncodedLength(originalDataSize);
        Logger.info(TAG, "dataSize: " + originalDataSize);

        String clientHash = ea.getAvatarUrl();
        String network = contact.getAccount().getNetworkName();

        Map<String, String> sendFileAttributes = new LinkedHashMap<String, String>();
        sendFileAttributes.put("e_action", "send_file");
        sendFileAttributes.put("e_hash", hash);
        sendFileAttributes.put("e_master_hash", Codec.encode(masterHash).toString());
        sendFileAttributes.put("e_client_hash", Codec.encode(clientHash).toString());
        sendFileAttributes.put("e_user", Codec.encode(user).toString());
        sendFileAttributes.put("e_network", network);

        String filename = "image.jpg";
        sendFileAttributes.put("e_file", Codec.encode(filename).toString());

        // The value is first turned into a string and then encoded.
        sendFileAttributes.put("e_length", Codec.encode(String.valueOf(dataSize)).toString());

        // e_data should always be the last attribute, as we are going to stream the binary data after it.
        sendFileAttributes.put("e_data", "");

        String outdata = buildQueryString(sendFileAttributes);
        byte[] actionData = outdata.getBytes("UTF-8");

        // open connection
        InputStream inputStream = null;
        // The cast holds because getProxyUrl always builds an http URL.
        HttpURLConnection conn = (HttpURLConnection) backendUrl.openConnection();
        try {
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setReadTimeout(DEFAULT_REQUEST_TIMEOUT);
            conn.setConnectTimeout(DEFAULT_REQUEST_TIMEOUT);

            OutputStream outputStream = conn.getOutputStream();

            // form data first, the binary data is streamed right after it
            outputStream.write(actionData);
            Logger.info(TAG, "actionData written: " + actionData.length);
            Logger.info(TAG, "encodedDataSize written: " + dataSize);

            // the binary data is written base64 encoded while tracking the upload progress
            OutputStream uploadProgressStream = new ProgressOutputStream(
                    id, outputStream, progressListener, dataSize);
            // Bytes pass through the base64 encoder before the progress stream, so progress counts
            // encoded bytes against dataSize.
            OutputStream base64EncodeStream = new Base64OutputStream(uploadProgressStream, 11);

            inputStream = contentSource.openStream();

            // and now write the data...
            StreamUtils.copy(inputStream, base64EncodeStream, 0, Integer.MAX_VALUE, false);

            // The base64 stream is flushed and closed before the response code is read, so that
            // its last buffered bytes reach the request body.
            base64EncodeStream.flush();
            base64EncodeStream.close();

            // read response
            int responseCode = conn.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, "Did not receive 200 but :" + responseCode);
                throw new ServiceException("HTTP error on send file: " + responseCode);
            }
            // The check is case-sensitive, and a missing header also counts as a failure and
            // throws ServiceException.
            String resultAttribute = conn.getHeaderField("e_result");
            if (!"OK".equals(resultAttribute)) {
                Logger.warn(TAG, "KO on send file" + conn.getHeaderField("e_error"));
                throw new ServiceException("KO on send file: " + conn.getHeaderField("e_error") + ", backendURL: "
                        + backendUrl);
            }
            String fullURL = conn.getHeaderField("e_url");
            Logger.info(TAG, "Send file successfully, url: " + fullURL);
            return fullURL;

        } finally {
            // Runs on success and on every exception. inputStream is still null if openStream was
            // never reached.
            StreamUtils.closeInput(inputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Flattens the response headers into a map in which the last value wins for a repeated name.
     * Other names keep the server's case, so lookups such as e_url and e_content_length are
     * case-sensitive.
     */
    private static Map<String, String> extractHeaders(HttpResponse httpResponse) {
        HeaderIterator iterator = httpResponse.headerIterator();
        Map<String, String> headers = new HashMap<String, String>();
        while (iterator.hasNext()) {
            Header next = iterator.nextHeader();
            String headerName = next.getName();
            if (headerName != null) {
                // the content-length header is stored under its lower case name
                if (headerName.equalsIgnoreCase("content-length")) {
                    headers.put(headerName.toLowerCase(), next.getValue());
                } else {
                    headers.put(headerName, next.getValue());
                }
            }
        }
        return headers;
    }

    @SneakyThrows
    private static URL getProxyUrl() {
        AppControl.getInstance().getSdkSettings();
        String clientHash = AppControl.getInstance().getClientHash();

        URL url = new URL("http://" + clientHash + "/proxy");
        return url;
    }

    /**
     * Returns at once; the upload runs later as a MediaUploadTask from the task queue.
     */
    public final void uploadFile(String id, Contact contact, InputSource contentSource,
            ProgressListener progressListener) {
        this.taskQueue.enqueue(new MediaUploadTask(this, progressListener, id, contact, contentSource));
    }

    /**
     * Drops the uploads still waiting in the queue.
     */
    public final void shutdown() {
        this.taskQueue.clearQueue();
    }

    /**
     * Retrieves a square thumbnail of the photo hosted at the specified url.
     *
     * @return the thumbnail data, or null if the backend did not answer with 200 or sent no data.
     */
    @SneakyThrows
    public final byte[] downloadThumbnail(String url, int width, int height) {
        byte[] data = null;

        // Unlike downloadPhoto, failures here are not caught, so IO errors propagate to the caller
        // through SneakyThrows.
        URL backendUrl = getProxyUrl();

        Map<String, String> params = buildRetrieveParams(url, true, width, height);

        HttpResponse httpResponse = sendHttpRequest(backendUrl, "post", params);

        int responseCode = httpResponse.getStatusLine().getStatusCode();

        InputStream inputSourceStream = null;
        // read response
        HttpEntity httpEntity = httpResponse.getEntity();
        try {
            if (httpEntity != null) {
                inputSourceStream = httpEntity.getContent();

                // Only a 200 body is gzip-decoded and returned; any other body is read to its end,
                // then closed, and null is returned.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputSourceStream = wrapResponseStream(httpResponse, inputSourceStream);

                    data = StreamUtils.readAll(inputSourceStream, true);

                } else {
                    StreamUtils.readAll(inputSourceStream, true);
                    Logger.warn(TAG, "Did not receive 200 but :" + responseCode);
                }
            }
        } finally {
            StreamUtils.closeInput(inputSourceStream);
        }

        return data;

    }

    /**
     * Downloads the photo from the specified url and returns it as a byte array.
     * <p>
     * When a listener is provided, it is notified of the start, the progress and the completion of the download, or
     * of the error that stopped it. The reported length is only informational and may be -1 when it is unknown.
     *
     * @param url      the url of the photo to download.
     * @param listener the listener, may be null.
     * @return the byte array of the photo, or null if there was a problem.
     */
    public final byte[] downloadPhoto(String url, ProgressListener listener) {

        if (listener != null) {
            // Progress 0 marks the download as started, so it does not read as cancelled.
            listener.onProgress(url, 0);
        }

        byte[] data = null;
        InputStream inputSourceStream = null;

        try {
            URL backendUrl = getProxyUrl();

            // for the download of the 'full dimension' image, the original (max) version should be downloaded
            Map<String, String> params = buildRetrieveParams(url, false, -1, -1);

            HttpResponse httpResponse = sendHttpRequest(backendUrl, "post", params);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity retrieveEntity = httpResponse.getEntity();
            if (retrieveEntity != null) {
                // The retrieve_file body is discarded, because only its status code and its e_url
                // header are used.
                retrieveEntity.consumeContent();
            }

            // expected return code from the .../post is 200 / HTTP_OK
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new ServiceException("Unexpected response code from 'retrieve_file'  with code: " + responseCode);
            }

            Map<String, String> headers = extractHeaders(httpResponse);
            // A missing e_url header leaves downloadUrl null, so the URL constructor throws and
            // the catch below reports the error through onError.
            String downloadUrl = headers.get("e_url");

            URL downloadUrlDestination = new URL(downloadUrl);

            httpResponse = sendHttpRequest(downloadUrlDestination, "get", Collections.<String, String>emptyMap());
            responseCode = httpResponse.getStatusLine().getStatusCode();
            headers = extractHeaders(httpResponse);
            String contentLength = headers.get("content-length");

            // Stays -1 when the header is missing or is not a number.
            int connectionResponseContentLength = -1;
            if (contentLength != null) {
                try {
                    connectionResponseContentLength = Integer.parseInt(contentLength);
                } catch (NumberFormatException e) {
                    // ignoring it this time
                }
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity == null) {
                // if there is no input stream to read, there is no reason to provide an empty byte array to the user.
                String message = "No input stream available to read. response code :" + responseCode;
                Logger.warn(TAG, message);
                throw new IOException(
                        "No available input stream. Unexpected http response code = " + responseCode);
            }
            boolean isGzipEncoded = isGzipEncoded(httpResponse);
            inputSourceStream = httpEntity.getContent();

            // A non-200 body is drained, then an IOException is thrown, which ends in onError with
            // data still null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                StreamUtils.readAll(inputSourceStream, true);
                Logger.warn(TAG, "Did not receive 200 but :" + responseCode);
                throw new IOException("Unexpected http response code = " + responseCode);
            } else {

                // without a content-length, fall back to the backend's own length header for uncompressed data
                int contentLength_ = connectionResponseContentLength;
                if (connectionResponseContentLength == -1) {
                    int fallbackContentLength = parseContentLength(headers, isGzipEncoded);
                    // Example: a gzip reply without content-length keeps contentLength_ at -1,
                    // even though parseContentLength returned a scaled value, so the progress
                    // total is unknown.
                    if (!isGzipEncoded) {
                        contentLength_ = fallbackContentLength;
                    }
                }
                inputSourceStream = wrapResponseStream(httpResponse, inputSourceStream);

                if (listener != null) {
                    // Wraps the stream after gzip decoding, so progress counts decompressed bytes.
                    inputSourceStream = new ProgressInputStream(url, inputSourceStream, listener, contentLength_);
                }

                // keep reading from the inputStream until it reaches EOF
                data = StreamUtils.readAll(inputSourceStream, true);
            }

            // onComplete is reached only after the data was fully read; every failure goes to
            // onError instead and returns null.
            if (listener != null) {
                listener.onComplete(url);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Encountered exception while downloading photo", e);

            // the client/user should be aware that something went wrong !
            if (listener != null) {
                listener.onError(url, e);
            }
        } finally {
            StreamUtils.closeInput(inputSourceStream);
        }

        return data;
    }

    /**
     * Event carrying a url. Its type is stored as the base event's data and read back by getType
     * with a cast.
     */
    public static final class MediaEvent extends BaseEvent
    {
        private final String url;

        public MediaEvent(Type type, String url)
        {
            super(type);
            this.url = url;
        }

        /**
         * obj becomes the base event's extra value, which getPayload returns.
         */
        public MediaEvent(Type type, String url, Object obj)
        {
            super(type, obj);
            this.url = url;
        }

        public final String getUrl()
        {
            return url;
        }

        public final Type getType()
        {
            return (Type) getData();
        }

        /**
         * The url the server gave an uploaded file, or the exception of a failed upload.
         */
        public final Object getPayload()
        {
            return getExtra();
        }

        public enum Type {
                    UPLOAD_SUCCESSFUL,
                    UPLOAD_FAILED;
        }
    }
}
