/*
 * Acts as a second user for the tests: an AndroidClient signed in to MSN over the socket port of
 * the local BackendServer. The constructor connects and signs the MSN account in, and keeps the
 * e_hash from the reply on the account. sendPhoto needs that hash for its HTTP post. Pushes reach
 * setLoginInfo and are queued, and await takes them off while running Robolectric's main looper.
 * The other Client callbacks do nothing.
 */
package com.ralnerex.android.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientInfo;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.Event;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.android.AndroidClient;
import com.ralnerex.sdk.android.AndroidConfig;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.contact.Contact;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A contact for the tests: another user signed in to MSN on the backend stand-in through a plain
 * AndroidClient, collecting the pushes it gets.
 */
public final class Peer implements Client {
    /**
     * Filled by setLoginInfo, possibly from the client's own thread, and drained by await.
     */
    public final BlockingQueue<LoginInfo> pushes = new LinkedBlockingQueue<LoginInfo>();
    public final AndroidConfig config = new AndroidConfig();
    public final AndroidClient client = new AndroidClient();
    public final IMAccount account;

    public Peer(final BackendServer server, final String user) throws Exception {
        // Points the client at the local server's socket port instead of any configured host.
        config.setParameter("ralnerex.server.socketUrl", "127.0.0.1");
        config.setParameter("ralnerex.server.port", String.valueOf(server.getSocketPort()));
        // The handler is set before init and connect, so pushes that arrive right after sign-in
        // also reach setLoginInfo.
        client.setEventHandler(this);
        client.init(config);
        client.connect(false, false);
        account = new IMAccountFactory().createAccount(IMAccount.IMType.MSN, user);
        // The password is made from the user name, so "bob@msn" signs in with "bob@msn-pw".
        account.setPassword(user + "-pw");
        // The update reply's e_hash property is kept on the account, where sendPhoto reads it back
        // for its upload.
        account.setHash((String) send(client.getRequestFactory().update(account, OnlineStatus.ONLINE, config))
            .getProperties().get("e_hash"));
    }

    public Response send(final Attributes request) throws InterruptedException {
        // Waits up to 10000 ms. A missing reply or a reply that is not a success fails the test
        // here.
        final Response response = client.send(request).await(10000);
        assertTrue("OK reply", response != null && response.isSuccess());
        return response;
    }

    /** Sends the user a photo as a plain client does (send_file to the stand-in's /proxy); returns its link. */
    public String sendPhoto(final BackendServer server, final String to, final byte[] photo) throws IOException {
        final HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/proxy")
            .openConnection();
        post.setDoOutput(true);
        // Uses URL-safe Base64 without padding, so the values need no escaping in the form body;
        // "bob" encodes to "Ym9i".
        final Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        post.getOutputStream().write(("e_action=send_file&e_hash=" + account.getHash() + "&e_user="
            + base64.encodeToString(to.getBytes(StandardCharsets.UTF_8)) + "&e_data=" + base64.encodeToString(photo))
            .getBytes(StandardCharsets.UTF_8));
        // The server reports the result in the e_result response header, not in the body.
        assertTrue("OK reply", "OK".equals(post.getHeaderField("e_result")));
        // The link of the uploaded photo comes back in the e_url header.
        return post.getHeaderField("e_url");
    }

    /** The contact as this peer sees the user. */
    public Contact user(final String name) {
        return new Contact(account, name);
    }

    /** Waits for a push of one of the types from the given sender, running the main looper meanwhile. */
    public LoginInfo await(final String from, final ErrorCode... codes) throws InterruptedException {
        // A 15 s deadline for the whole wait.
        final long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper on each turn, so work the app posts there can go on while the
            // peer waits.
            shadowOf(Looper.getMainLooper()).idle();
            final LoginInfo info = pushes.poll(50, TimeUnit.MILLISECONDS);
            // A push must match both a given status and the sender in its "from" parameter. Pushes
            // that do not match are dropped from the queue.
            if (info != null && Arrays.asList(codes).contains(info.getStatus())
                    && from.equals(info.getParameter("from"))) {
                return info;
            }
        }
        throw new AssertionError("no push " + Arrays.toString(codes) + " from " + from);
    }

    /**
     * The Client methods from here down give no data, except setLoginInfo, through which pushes
     * arrive.
     */
    @Override
    public Attributes login(final Translator translator) {
        return null;
    }

    @Override
    public ClientInfo getClientInfo() {
        return null;
    }

    @Override
    public String getProperty(final String name) {
        return null;
    }

    @Override
    public void log(final int level, final String message, final Throwable error) {
    }

    @Override
    public void dispatch(final Event event) {
    }

    @Override
    public void setLoginInfo(final LoginInfo loginInfo) {
        pushes.add(loginInfo);
    }

    @Override
    public boolean isBatterySaving() {
        return false;
    }
}
