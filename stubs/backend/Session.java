/*
 * Stand-in for the app's backend server (the real one can't be had), written from the
 * client's calls in src/main/java/com/ralnerex/sdk (recover, poll, peek).
 */
package backend;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A signed-in client session, named by its hash. It outlives its connection: pushes queue in
 * its outbox while no link is attached and are sent after {@code recover}, or taken by
 * {@code poll}. Delivered pushes are kept for a while so that {@code recover}/{@code poll} with
 * {@code e_time} can send again what the client has not seen.
 */
final class Session {

    /** How many delivered pushes are kept for resending. */
    private static final int KEEP = 500;

    final String hash;
    final String clientHash;
    /** The master user, or null for a session opened by a direct IM {@code login}. */
    final Model.Master master;
    /** IM sign-ins keyed by {@link Model#key}. */
    final Map<String, Model.Login> logins = new LinkedHashMap<>();
    final Map<String, String> pushSettings = new LinkedHashMap<>();

    volatile Link link;
    volatile long lastActivity = System.currentTimeMillis();
    volatile boolean hibernating;
    volatile boolean ended;

    private final Deque<Push> outbox = new ArrayDeque<>();
    private final Deque<Push> sent = new ArrayDeque<>();

    Session(String hash, String clientHash, Model.Master master) {
        this.hash = hash;
        this.clientHash = clientHash;
        this.master = master;
        this.name = master != null ? master.user : null;
    }

    /** Name for the log and for pushes addressed to the whole session. */
    volatile String name;

    /** The master user, or the IM id of a direct sign-in. */
    String owner() {
        final String n = name;
        return n != null ? n : hash;
    }

    /** Queues a push and wakes the link or a waiting poll. */
    void push(Push push) {
        synchronized (this) {
            outbox.add(push);
            notifyAll();
        }
        final Link l = link;
        if (l != null) {
            l.wake();
        }
    }

    /** Takes every queued push, marking it sent. */
    synchronized List<Push> drain() {
        final List<Push> list = new ArrayList<>(outbox);
        outbox.clear();
        for (Push p : list) {
            sent.add(p);
            if (sent.size() > KEEP) {
                sent.removeFirst();
            }
        }
        return list;
    }

    /** Puts back, ahead of the outbox, the sent pushes newer than {@code time}. */
    synchronized void resendAfter(long time) {
        final List<Push> again = new ArrayList<>();
        for (Push p : sent) {
            if (p.time > time) {
                again.add(p.copy());
            }
        }
        sent.removeIf(p -> p.time > time);
        for (int i = again.size() - 1; i >= 0; i--) {
            outbox.addFirst(again.get(i));
        }
    }

    /** True when pushes wait for the client. */
    synchronized boolean hasWaiting() {
        return !outbox.isEmpty();
    }

    /**
     * Waits up to {@code timeoutMillis} for pushes (for an HTTP poll), then takes them; with a
     * time, sent pushes newer than it are taken again first. A wake-up without pushes ends the
     * wait early (the client just polls again), which keeps this free of clock reads.
     */
    List<Push> poll(Long time, long timeoutMillis) {
        synchronized (this) {
            if (time != null) {
                resendAfter(time);
            }
            if (outbox.isEmpty() && timeoutMillis > 0 && !ended) {
                try {
                    wait(timeoutMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return drain();
        }
    }

    /** Wakes a waiting poll (used when the session ends). */
    synchronized void wakeAll() {
        notifyAll();
    }

    /** One EMF push line with its time; {@code onDelivered} runs once the client got it. */
    static final class Push {
        final long time;
        final String line;
        Runnable onDelivered;

        Push(long time, String line, Runnable onDelivered) {
            this.time = time;
            this.line = line;
            this.onDelivered = onDelivered;
        }

        Push copy() {
            final Push p = new Push(time, line, onDelivered);
            onDelivered = null;
            return p;
        }
    }
}
