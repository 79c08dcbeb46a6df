/*
 * Runs AndroidClient end to end against a BackendServer started in the same process: each test
 * starts the server, builds clients with connectedClient, signs MSN ids in with signIn, waits on
 * every request's reply, and then checks the pushes that follow. Host is the event handler each
 * client is given: it answers getProperty with the stored key and a compressed_stream flag, keeps
 * the text of MessageEvents as that key, and queues every LoginInfo from setLoginInfo, from which
 * awaitPush picks the first of a wanted type. stopServer runs after each test, passed or failed.
 */
package com.ralnerex.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientInfo;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.Event;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.events.MessageEvent;

import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AndroidClient against the backend stand-in: over the socket with a compressed stream, and over
 * the HTTP fallback with polling.
 */
public class AndroidClientTest {

    private BackendServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signsInOverCompressedSocketAndReceivesContactAndChatLine() throws Exception {
        server = new BackendServer(0, 0);
        server.start();

        final Host bobHost = new Host();
        final AndroidClient bob = connectedClient(bobHost, server.getSocketPort());
        final IMAccount bobMsn = signIn(bob, bobHost, "bob@msn", "bob-pw");

        final Host aliceHost = new Host();
        final AndroidClient alice = connectedClient(aliceHost, server.getSocketPort());
        assertNotNull("the handshake brings the session key", aliceHost.key);
        final IMAccount aliceMsn = signIn(alice, aliceHost, "alice@msn", "alice-pw");

        // bob was signed in first because the server only accepts a contact or a message target
        // that it already knows as a user of the same network.
        assertOk(alice.send(alice.getRequestFactory().addContactRequest(aliceMsn, "bob@msn", null)).await(10000));
        final LoginInfo contact = aliceHost.awaitPush(ErrorCode.CONTACT);
        assertEquals("bob@msn", contact.getParameter("user"));

        // alice is signed in, so the line reaches her at once instead of waiting for her next
        // sign-in.
        assertOk(bob.send(bob.getRequestFactory().newSendMessageRequest(new Contact(bobMsn, "alice@msn"), "hi alice"))
                .await(10000));
        final LoginInfo line = aliceHost.awaitPush(ErrorCode.CODE_3);
        assertEquals("bob@msn", line.getParameter("from"));
        assertEquals("hi alice", line.getParameter("msg"));

        alice.disconnect(true);
        bob.disconnect(true);
    }

    @Test
    public void httpFallbackPollReceivesPush() throws Exception {
        // the client's HTTP port is fixed at 80; the socket port is one nobody listens on
        server = new BackendServer(0, 80);
        server.start();
        final int closedPort;
        // Binding port 0 and closing the socket right away gives a port that was free a moment ago
        // and now has no listener, so the socket attempt in connectedClient is expected to fail
        // there.
        try (ServerSocket unused = new ServerSocket(0)) {
            closedPort = unused.getLocalPort();
        }

        final Host host = new Host();
        final AndroidClient client = connectedClient(host, closedPort);
        assertEquals("HTTP", client.getConnectionId().getType().name());

        signIn(client, host, "carol@msn", "carol-pw");
        // Unlike the reply awaited inside signIn, this push has to come in through polling, within
        // awaitPush's 15-second window.
        final LoginInfo signedIn = host.awaitPush(ErrorCode.CODE_20);
        assertEquals("carol@msn", signedIn.getAccount());

        client.disconnect(true);
    }

    /**
     * The event handler is set before init and connect so that events raised while connecting,
     * such as the key asserted in the first test, reach host; host.config is kept for signIn to
     * pass along.
     */
    private static AndroidClient connectedClient(final Host host, final int port) throws Exception {
        final AndroidConfig config = new AndroidConfig();
        config.setParameter("ralnerex.server.socketUrl", "127.0.0.1");
        config.setParameter("ralnerex.server.port", String.valueOf(port));
        final AndroidClient client = new AndroidClient();
        client.setEventHandler(host);
        client.init(config);
        host.config = config;
        client.connect(false, false);
        return client;
    }

    /**
     * Signs an MSN id in directly; the session hash of the reply becomes the account's resource.
     */
    private static IMAccount signIn(final AndroidClient client, final Host host, final String user,
            final String password)
            throws Exception {
        final IMAccount account = new IMAccountFactory().createAccount(IMAccount.IMType.MSN, user);
        account.setPassword(password);
        // The request is built with host.config, so connectedClient must have stored it first.
        final Response response = client.send(client.getRequestFactory().update(account, OnlineStatus.ONLINE, host.config))
                .await(10000);
        assertOk(response);
        account.setHash((String) response.getProperties().get("e_hash"));
        return account;
    }

    /**
     * The failure message carries the reply's properties, so a KO reply's error text shows in the
     * report.
     */
    private static void assertOk(final Response response) {
        assertNotNull("a reply", response);
        assertTrue("OK reply: " + response.getProperties(), response.isSuccess());
    }

    /**
     * The host side of the client: keeps the session key and queues the pushes.
     */
    static final class Host implements Client {
        /**
         * A blocking queue so awaitPush can wait until setLoginInfo adds the push it needs.
         */
        final BlockingQueue<LoginInfo> pushes = new LinkedBlockingQueue<LoginInfo>();
        volatile String key;
        Translator config;

        /**
         * One deadline covers the whole call: each poll gets only the time left, and once that
         * reaches zero or below poll returns null and the AssertionError follows. Pushes of other
         * types are taken off the queue and dropped, so a later awaitPush can no longer find them.
         */
        LoginInfo awaitPush(final ErrorCode code) throws InterruptedException {
            final long end = System.currentTimeMillis() + 15000;
            LoginInfo info;
            while ((info = pushes.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (code.equals(info.getStatus())) {
                    return info;
                }
            }
            throw new AssertionError("no push of type " + code);
        }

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
            // Only the names key and compressed_stream get an answer; any other name gives null.
            return "key".equals(name) ? key : "compressed_stream".equals(name) ? "true" : null;
        }

        @Override
        public void log(final int level, final String message, final Throwable error) {
        }

        @Override
        public void dispatch(final Event event) {
            if (event instanceof MessageEvent) {
                key = ((MessageEvent) event).getText();
            }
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
}
