/*
 * Stand-in for the app's backend server (the real one can't be had), written from the
 * client's calls in src/main/java/com/ralnerex/sdk/android/transport.
 */
package backend;

/**
 * One client transport: a socket connection ({@link SocketLink}) or an HTTP client known by
 * its cookie ({@link HttpFront.HttpLink}). A link carries at most one {@link Session}.
 */
abstract class Link {

    /** The session this link is bound to, or null before sign-in / after logout. */
    volatile Session session;

    /** Push timeout from the handshake ({@code e_pushtimeout}), or null. */
    volatile String pushTimeout;

    /** Short name for the log. */
    abstract String name();

    /** Called when pushes were queued for the bound session; socket links write them out. */
    void wake() {
    }

    /** True while pushes reach the client without being polled (a socket link). */
    boolean isLive() {
        return false;
    }

    /** Closes the underlying connection, if any. */
    void close() {
    }
}
