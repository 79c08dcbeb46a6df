/*
 * Stand-in for the app's backend server (the real one can't be had), written from the
 * client's calls: sdk/command/DefaultRequestFactory.java (requests), the app's tasks under
 * android/control (reply keys) and android/control/handlers (push types and parameters).
 */
package backend;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Carries out the requests of the client protocol on in-memory state: master users, IM
 * identities of simulated networks (known once signed in; the first password is kept and later
 * ones checked), contact lists with authorization and blocking, presence, chat messages (queued
 * while the recipient is offline), pictures and media files. Replies are {@link Reply}s; pushes
 * are EMF lines queued on {@link Session}s. All state is guarded by this object's lock.
 */
final class Backend {

    /** Backend version answered by {@code check} (the client shows it as the server version). */
    static final String VERSION = "2.17-standin";
    /** Group that every IM identity starts with, and where contacts go without a group. */
    static final String DEFAULT_GROUP = "Friends";
    /** Networks announced by {@code network_support} (the client's default list). */
    static final String NETWORKS = "AIM,MSN,YAHOO,GTALK,FBCONNECT,MYSPACE,ICQ,HYVES,XMSA";
    /** Networks accepted in requests (the client's IMType names). */
    private static final Set<String> KNOWN_NETWORKS = new HashSet<>(Arrays.asList(
            "MSN", "FBCONNECT", "FACEBOOK", "YAHOO", "GTALK", "ICQ", "AIM", "MYSPACE", "HYVES",
            "RALNEREX", "XMSA"));

    final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        final Thread t = new Thread(r, "backend-worker");
        t.setDaemon(true);
        return t;
    });

    private final Logger logger;
    private final Wire.RsaKey key = new Wire.RsaKey();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong clock = new AtomicLong();
    private final AtomicLong sequence = new AtomicLong();

    private final String publicHost;
    private final boolean advertiseHost;
    private final int socketPort;
    private final int httpPort;
    private final long followUpDelay;
    private final long sessionTimeout;

    private final Map<String, Model.Master> masters = new LinkedHashMap<>();
    private final Map<String, Model.ImId> ims = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Model.Login> logins = new LinkedHashMap<>();
    private final Map<String, Model.Message> messages = new LinkedHashMap<>();
    private final Map<String, Model.Media> media = new ConcurrentHashMap<>();
    private final List<String> surveys = new ArrayList<>();
    private final Set<Link> liveLinks = ConcurrentHashMap.newKeySet();

    Backend(Logger logger, String publicHost, boolean advertiseHost, int socketPort, int httpPort,
            long followUpDelay, long sessionTimeout) {
        this.logger = logger;
        this.publicHost = publicHost;
        this.advertiseHost = advertiseHost;
        this.socketPort = socketPort;
        this.httpPort = httpPort;
        this.followUpDelay = followUpDelay;
        this.sessionTimeout = sessionTimeout;
        executor.scheduleWithFixedDelay(this::expireSessions, 30, 30, TimeUnit.SECONDS);
    }

    // --- entry points ----------------------------------------------------------------------

    /** Handles one request from a link and returns its reply; pushes go to sessions. */
    Reply handle(Map<String, String> request, Link link) {
        final String action = request.getOrDefault("e_action", "");
        Reply reply;
        synchronized (this) {
            try {
                reply = dispatch(action, request, link);
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "request " + action + " failed", e);
                reply = Reply.error("server error: " + e);
            }
            final Session s = link.session;
            if (s != null && !s.ended) {
                s.lastActivity = System.currentTimeMillis();
            }
        }
        final String cid = request.get("e_cid");
        if (cid != null) {
            reply.values.put("e_cid", cid);
        }
        log(link.name() + " " + (action.isEmpty() ? "(no e_action)" : action) + " "
                + Wire.describe(request) + " -> " + summary(reply));
        return reply;
    }

    /** HTTP {@code poll}: waits up to {@code e_timeout} for pushes and returns them as the body. */
    Reply poll(Map<String, String> request, Link link) {
        final Session s;
        synchronized (this) {
            s = sessionOf(request, link);
            if (s != null) {
                s.lastActivity = System.currentTimeMillis();
            }
        }
        if (s == null) {
            final Reply reply = Reply.error("no session for this client");
            log(link.name() + " poll " + Wire.describe(request) + " -> " + summary(reply));
            return reply;
        }
        final long timeout = Math.min(30000, Math.max(0, parseLong(request.get("e_timeout"), 5000)));
        final String time = request.get("e_time");
        final List<Session.Push> pushes = s.poll(time == null ? null : parseLong(time, 0), timeout);
        final StringBuilder body = new StringBuilder();
        for (Session.Push p : pushes) {
            body.append(p.line).append('\n');
            logPush(s, p.line);
            if (p.onDelivered != null) {
                executor.execute(p.onDelivered);
                p.onDelivered = null;
            }
        }
        final Reply reply = Reply.ok();
        reply.body = body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        log(link.name() + " poll " + Wire.describe(request) + " -> OK, " + pushes.size() + " push(es)");
        return reply;
    }

    /** Media requests to {@code /proxy}: {@code send_file} and {@code retrieve_file}. */
    Reply media(Map<String, String> form, String baseUrl) {
        final String action = form.getOrDefault("e_action", "");
        final Reply reply;
        if ("send_file".equals(action)) {
            reply = sendFile(form, baseUrl);
        } else if ("retrieve_file".equals(action)) {
            reply = retrieveFile(form, baseUrl);
        } else {
            reply = Reply.error("unknown media action: " + action);
        }
        final Map<String, String> shown = new LinkedHashMap<>(form);
        shown.replaceAll((k, v) -> k.equals("e_hash") || k.equals("e_network") || k.equals("e_data")
                || k.equals("e_max") || k.equals("e_square") || k.equals("e_format") ? v : Wire.base64Text(v));
        log("http /proxy " + action + " " + Wire.describe(shown) + " -> " + summary(reply));
        return reply;
    }

    Model.Media findMedia(String id) {
        return media.get(id);
    }

    void linkOpened(Link link) {
        liveLinks.add(link);
    }

    /** A socket went away: its session stays (for {@code recover}) until it expires. */
    synchronized void linkClosed(Link link) {
        liveLinks.remove(link);
        final Session s = link.session;
        if (s != null && s.link == link) {
            s.link = null;
            s.lastActivity = System.currentTimeMillis();
        }
    }

    /** Pushes a system message (type 15) to every session; returns how many got it. */
    synchronized int systemMessage(String text) {
        int n = 0;
        for (Session s : sessions.values()) {
            push(s, 15, s.owner(), s.master != null ? "MASTER" : null, "message", text);
            n++;
        }
        log("system message to " + n + " session(s): " + text);
        return n;
    }

    /** Asks every session to migrate (push 38 status=request); returns how many were asked. */
    synchronized int requestMigration() {
        int n = 0;
        for (Session s : sessions.values()) {
            push(s, 38, s.owner(), s.master != null ? "MASTER" : null, "status", "request");
            n++;
        }
        log("migration requested from " + n + " session(s)");
        return n;
    }

    synchronized void recordSurvey(String user, Map<String, String> answers) {
        surveys.add(user + " " + answers);
        log("survey answers from " + user + ": " + answers);
    }

    int httpPort() {
        return httpPort;
    }

    String httpBase() {
        return "http://" + publicHost + (httpPort == 80 ? "" : ":" + httpPort);
    }

    void shutdown() {
        executor.shutdownNow();
        for (Link l : liveLinks) {
            l.close();
        }
        synchronized (this) {
            for (Session s : sessions.values()) {
                s.ended = true;
                s.wakeAll();
            }
        }
    }

    void log(String message) {
        logger.info(message);
    }

    void logPush(Session s, String line) {
        logger.info("push -> " + s.owner() + ": " + (line.length() > 200 ? line.substring(0, 200) + "..." : line));
    }

    // --- dispatch --------------------------------------------------------------------------

    private Reply dispatch(String action, Map<String, String> q, Link link) {
        switch (action) {
            case "check":
                return check(q);
            case "handshake":
                return handshake(q, link);
            case "keygen":
                return Reply.ok().put("e_key", key.modulusHex());
            case "ping":
                return Reply.ok();
            case "ea_create":
                return createMaster(q, link);
            case "ea_login":
                return masterLogin(q, link);
            case "login":
                return directLogin(q, link);
            case "logout":
                return logout(q, link);
            case "recover":
                return recover(q, link);
            case "ea_add_login":
                return addLogin(q, link);
            case "ea_update_login":
            case "ea_update_and_login":
                return updateLogin(q, link, "ea_update_and_login".equals(action));
            case "ea_remove_login":
                return removeLogin(q, link);
            case "ea_login_network":
                return loginNetwork(q, link);
            case "ea_get_profile":
                return getProfile(q, link);
            case "save_profile":
                return saveProfile(q, link);
            case "status":
                return status(q, link);
            case "screen":
                return screen(q, link);
            case "set_picture":
                return setPicture(q, link);
            case "request_picture":
                return requestPicture(q, link);
            case "network_support":
                return Reply.ok().put("e_network", NETWORKS).put("e_networks", NETWORKS);
            case "get_push_params":
                return Reply.ok().put("e_pushtype", q.getOrDefault("e_pushtype", "c2dm"))
                        .put("e_senderid", System.getProperty("backend.c2dmSender", "backend-standin@example.com"));
            case "push_settings":
                return pushSettings(q, link);
            case "get_oauth_params":
                return Reply.ok().put("e_network", q.getOrDefault("e_network", ""))
                        .put("e_appid", System.getProperty("backend.oauthAppId", "100000000000001"))
                        .put("e_permissions", "xmpp_login,offline_access,publish_stream");
            case "request_survey":
                return survey(q, link);
            case "targeting":
                return targeting(q, link);
            case "send_message":
                return sendMessage(q, link);
            case "typing":
                return typing(q, link);
            case "buzz":
                return buzz(q, link);
            case "read_message":
                return readMessage(q, link);
            case "add_contact":
                return addContact(q, link);
            case "accept_contact":
                return acceptContact(q, link);
            case "delete_contact":
                return deleteContact(q, link);
            case "block_contact":
                return block(q, link, true);
            case "unblock_contact":
                return block(q, link, false);
            case "hibernate":
                return hibernate(q, link);
            case "migrate":
                return migrate(q, link);
            case "peek":
                return peek(q);
            case "poll":
                return Reply.ok();
            default:
                return Reply.error("unknown action: " + action);
        }
    }

    // --- connection ------------------------------------------------------------------------

    private Reply check(Map<String, String> q) {
        final Reply r = Reply.ok().put("e_version", VERSION)
                .put("e_status", System.getProperty("backend.updateStatus", "0"));
        final String update = System.getProperty("backend.updateUrl");
        if (update != null) {
            r.put("e_update", update);
        }
        if (advertiseHost) {
            r.put("e_server", publicHost).put("e_port", String.valueOf(socketPort));
        }
        return r;
    }

    private Reply handshake(Map<String, String> q, Link link) {
        link.pushTimeout = q.get("e_pushtimeout");
        final Reply r = Reply.ok().put("e_protocol", q.getOrDefault("e_protocol", "2.17"))
                .put("e_key", key.modulusHex());
        if ("true".equals(q.get("e_compress")) && link instanceof SocketLink) {
            r.compress = true;
        }
        return r;
    }

    private Reply recover(Map<String, String> q, Link link) {
        final String hash = q.getOrDefault("e_hash", "");
        Session s = sessions.get(hash);
        if (s == null && logins.containsKey(hash)) {
            s = logins.get(hash).session;
        }
        if (s == null || s.ended) {
            return Reply.error("session expired");
        }
        final String user = q.getOrDefault("e_user", "");
        final String network = upper(q.getOrDefault("e_network", "MASTER"));
        final String password = password(q);
        if ("MASTER".equals(network)) {
            if (s.master == null || !s.master.user.equalsIgnoreCase(user)) {
                return Reply.error("the session does not belong to " + user);
            }
            if (!s.master.password.equals(password)) {
                return Reply.error("wrong password");
            }
        } else {
            final Model.Login l = s.logins.get(Model.key(network, user));
            if (l == null) {
                return Reply.error("the session does not belong to " + user + " on " + network);
            }
            if (l.im != null && !l.im.password.equals(password)) {
                // The client sends ClientInfo.getUsername() here but the network code as the
                // password of a direct login (DefaultRequestFactory.update(IMAccount,...)).
                log("recover: password for " + user + " differs from its sign-in; accepted by hash");
            }
        }
        attach(s, link);
        final String time = q.get("e_time");
        if (time != null) {
            s.resendAfter(parseLong(time, Long.MAX_VALUE));
        } else {
            pushState(s);
        }
        return Reply.ok().put("e_hash", s.hash).delay(followUpDelay);
    }

    private Reply hibernate(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null) {
            return Reply.error("not signed in");
        }
        s.hibernating = true;
        return Reply.ok();
    }

    private Reply migrate(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s != null) {
            push(s, 38, s.owner(), s.master != null ? "MASTER" : null, "status", "success", "server", publicHost);
        }
        return Reply.ok().delay(followUpDelay);
    }

    private Reply peek(Map<String, String> q) {
        final String hash = q.getOrDefault("e_hash", "");
        Session s = sessions.get(hash);
        if (s == null && logins.containsKey(hash)) {
            s = logins.get(hash).session;
        }
        if (s == null || s.ended) {
            return Reply.error("unknown session");
        }
        s.lastActivity = System.currentTimeMillis();
        return Reply.ok().put("e_msgswaiting", s.hasWaiting() ? "true" : "false")
                .put("e_newtimeout", q.getOrDefault("e_reset", "0"));
    }

    private Reply pushSettings(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s != null) {
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().equals("e_action")) {
                    s.pushSettings.put(e.getKey(), e.getValue());
                }
            }
        }
        return Reply.ok();
    }

    // --- master account --------------------------------------------------------------------

    private Reply createMaster(Map<String, String> q, Link link) {
        final String user = q.getOrDefault("e_user", "").trim();
        final String password = password(q);
        if (user.isEmpty()) {
            return Reply.error("an ID is needed");
        }
        if (password == null || password.isEmpty()) {
            return Reply.error("a password is needed");
        }
        if (!"true".equals(q.get("e_terms"))) {
            return Reply.error("the terms must be accepted");
        }
        if (masters.containsKey(Model.low(user))) {
            return Reply.error("the ID " + user + " is already taken");
        }
        final Model.Master m = new Model.Master(user, password);
        m.email = q.getOrDefault("e_email", "");
        m.gender = q.getOrDefault("e_gender", "");
        m.birthDate = q.getOrDefault("e_dob", "");
        m.newsletter = "true".equals(q.get("e_newsletter"));
        masters.put(Model.low(user), m);
        final Session s = openSession(m, link);
        push(s, 0, m.user, "MASTER", "status", m.status);
        pushProfile(s, m);
        return Reply.ok().put("e_hash", s.hash).put("e_client_hash", s.clientHash).delay(followUpDelay);
    }

    private Reply masterLogin(Map<String, String> q, Link link) {
        final String user = q.getOrDefault("e_user", "").trim();
        final Model.Master m = masters.get(Model.low(user));
        if (m == null) {
            return Reply.error("unknown ralneRex ID: " + user);
        }
        if (!m.password.equals(password(q))) {
            return Reply.error("wrong password");
        }
        final Session s = openSession(m, link);
        push(s, 0, m.user, "MASTER", "status", m.status, "screen", m.screen, "cs", m.customMessage,
                "dp", m.pictureUrl);
        pushProfile(s, m);
        final List<Model.Login> list = new ArrayList<>();
        for (Model.ImAccount a : m.accounts) {
            final Model.Login l = newLogin(s, a.network, a.user, a, newHash());
            push(s, 20, a.user, a.network, "hash", l.hash);
            pushSignInSetting(s, m, a);
            list.add(l);
        }
        for (Model.Login l : list) {
            if (l.account.signIn) {
                signInOrReport(l, l.account.password, l.account.initialStatus);
            }
        }
        if (m.targetId != null) {
            push(s, 25, m.user, "MASTER", "targetid", m.targetId);
        }
        return Reply.ok().put("e_hash", s.hash).put("e_client_hash", s.clientHash).delay(followUpDelay);
    }

    private Reply logout(Map<String, String> q, Link link) {
        final String network = upper(q.getOrDefault("e_network", "MASTER"));
        final String hash = q.get("e_hash");
        if ("MASTER".equals(network) || hash == null) {
            final Session s = sessionOf(q, link);
            if (s != null) {
                endSession(s, null);
            }
            return Reply.ok();
        }
        final Model.Login l = loginOf(q, link);
        if (l == null) {
            return Reply.error("unknown account");
        }
        signOut(l, true);
        return Reply.ok();
    }

    private Reply getProfile(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null || s.master == null) {
            return Reply.error("not signed in");
        }
        final Model.Master m = s.master;
        pushProfile(s, m);
        return Reply.ok().put("e_email", m.email).put("e_gender", m.gender).put("e_dob", m.birthDate)
                .put("e_newsletter", m.newsletter ? "true" : "false").put("e_profile", m.profile);
    }

    private Reply saveProfile(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null || s.master == null) {
            return Reply.error("not signed in");
        }
        s.master.profile = q.getOrDefault("e_profile", "");
        pushProfile(s, s.master);
        return Reply.ok();
    }

    private Reply survey(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        final String user = s == null ? "" : s.owner();
        return Reply.ok().put("e_enabled", "true").put("e_url", httpBase() + "/survey?user=" + Wire.enc(user));
    }

    private Reply targeting(Map<String, String> q, Link link) {
        final String gender = q.getOrDefault("e_gender", "");
        final int age = (int) parseLong(q.get("e_age"), 0);
        // the client's tag form (AdTargetingControl.parseTargetingTag): 1:<1 female, 0 male>;2:<age>
        final String targetId = "1:" + ("F".equals(gender) ? "1" : "0") + ";2:" + age;
        final Session s = sessionOf(q, link);
        if (s != null && s.master != null) {
            s.master.targetId = targetId;
            push(s, 25, s.master.user, "MASTER", "targetid", targetId);
        }
        return Reply.ok().put("e_targetid", targetId);
    }

    // --- IM accounts -----------------------------------------------------------------------

    private Reply directLogin(Map<String, String> q, Link link) {
        final String network = upper(q.getOrDefault("e_network", ""));
        final String user = q.getOrDefault("e_user", "").trim();
        final String password = password(q);
        if (!KNOWN_NETWORKS.contains(network)) {
            return Reply.error("unsupported network: " + network);
        }
        if (user.isEmpty()) {
            return Reply.error("an ID is needed");
        }
        final String error = credentialsError(network, user, password);
        if (error != null) {
            return Reply.error(error);
        }
        Session s = link.session;
        if (s == null || s.ended) {
            final String hash = newHash();
            s = new Session(hash, newHash(), null);
            sessions.put(hash, s);
            attach(s, link);
        }
        Model.Login l = s.logins.get(Model.key(network, user));
        if (l == null) {
            l = newLogin(s, network, user, null, s.logins.isEmpty() && s.master == null ? s.hash : newHash());
        }
        push(s, 20, user, network, "hash", l.hash);
        signIn(l, password, q.get("e_status"));
        return Reply.ok().put("e_hash", l.hash).put("e_client_hash", s.clientHash).delay(followUpDelay);
    }

    private Reply addLogin(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null || s.master == null) {
            return Reply.error("not signed in");
        }
        final Model.Master m = s.master;
        final String network = upper(q.getOrDefault("e_service", ""));
        final String user = q.getOrDefault("e_user", "").trim();
        final String password = password(q);
        if (!KNOWN_NETWORKS.contains(network)) {
            return Reply.error("unsupported network: " + network);
        }
        if (user.isEmpty()) {
            return Reply.error("an ID is needed");
        }
        if (m.findAccount(network, user) != null) {
            return Reply.error(user + " on " + network + " is already added");
        }
        final String error = credentialsError(network, user, password);
        if (error != null) {
            return Reply.error(error);
        }
        final Model.ImAccount a = new Model.ImAccount(network, user, password);
        a.signIn = !"false".equals(q.get("e_signin"));
        a.initialStatus = q.getOrDefault("e_initial", "NLN");
        m.accounts.add(a);
        final Model.Login l = newLogin(s, network, user, a, newHash());
        push(s, 24, m.user, "MASTER", "status", "OK", "operation", "add_login", "service", network, "user", user);
        push(s, 20, user, network, "hash", l.hash);
        if (a.signIn) {
            signIn(l, password, a.initialStatus);
        }
        return Reply.ok().put("e_hash", l.hash).delay(followUpDelay);
    }

    private Reply updateLogin(Map<String, String> q, Link link, boolean andLogin) {
        final Session s = sessionOf(q, link);
        if (s == null || s.master == null) {
            return Reply.error("not signed in");
        }
        final Model.Master m = s.master;
        final String network = upper(q.getOrDefault("e_service", ""));
        final String user = q.getOrDefault("e_user", "");
        final Model.ImAccount a = m.findAccount(network, user);
        if (a == null) {
            return Reply.error("unknown account " + user + " on " + network);
        }
        if (q.containsKey("e_password")) {
            final String password = password(q);
            if (password == null || password.isEmpty()) {
                return Reply.error("the password could not be read");
            }
            a.password = password;
        }
        Model.Login l = s.logins.get(Model.key(network, a.user));
        final String newUser = q.get("e_newuser");
        if (newUser != null && !newUser.isEmpty() && !newUser.equalsIgnoreCase(a.user)) {
            if (l != null) {
                signOut(l, true);
                s.logins.remove(Model.key(network, a.user));
                logins.remove(l.hash);
            }
            final String oldUser = a.user;
            a.user = newUser;
            l = newLogin(s, network, newUser, a, newHash());
            push(s, 22, m.user, "MASTER", "user", oldUser, "newuser", newUser, "service", network);
            push(s, 20, newUser, network, "hash", l.hash);
        } else if (l == null) {
            l = newLogin(s, network, a.user, a, newHash());
            push(s, 20, a.user, network, "hash", l.hash);
        }
        if (q.containsKey("e_signin")) {
            a.signIn = "true".equals(q.get("e_signin"));
        }
        pushSignInSetting(s, m, a);
        if (andLogin && a.signIn) {
            if (l.signedIn) {
                signOut(l, false);
            }
            signInOrReport(l, a.password, a.initialStatus);
        }
        return Reply.ok().put("e_hash", l.hash).delay(followUpDelay);
    }

    private Reply removeLogin(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null || s.master == null) {
            return Reply.error("not signed in");
        }
        final String network = upper(q.getOrDefault("e_service", ""));
        final Model.ImAccount a = s.master.findAccount(network, q.getOrDefault("e_user", ""));
        if (a == null) {
            return Reply.error("unknown account");
        }
        final Model.Login l = s.logins.remove(Model.key(network, a.user));
        if (l != null) {
            signOut(l, false);
            logins.remove(l.hash);
        }
        s.master.accounts.remove(a);
        push(s, 24, s.master.user, "MASTER", "status", "OK", "operation", "remove_login", "service", network,
                "user", a.user);
        return Reply.ok();
    }

    private Reply loginNetwork(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null || s.master == null) {
            return Reply.error("not signed in");
        }
        final String network = upper(q.getOrDefault("e_service", ""));
        final String user = q.get("e_user");
        final String status = q.get("e_status");
        final Model.Login target = user == null ? null : s.logins.get(Model.key(network, user));
        final boolean all = "1".equals(q.get("e_login_all")) || "true".equals(q.get("e_login_all"));
        if (!all) {
            if (target == null || target.account == null) {
                return Reply.error("unknown account " + user + " on " + network);
            }
            final String error = signIn(target, target.account.password, status);
            if (error != null) {
                return Reply.error(error);
            }
            return Reply.ok().put("e_hash", target.hash).delay(followUpDelay);
        }
        for (Model.Login l : new ArrayList<>(s.logins.values())) {
            if (l.account != null) {
                signInOrReport(l, l.account.password, status);
            }
        }
        final Reply r = Reply.ok().delay(followUpDelay);
        if (target != null) {
            r.put("e_hash", target.hash);
        }
        return r;
    }

    // --- presence and profile --------------------------------------------------------------

    private Reply status(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null) {
            return Reply.error("not signed in");
        }
        final String code = q.getOrDefault("e_status", "NLN");
        final String message = q.get("e_message");
        for (Model.Login l : targets(q, s)) {
            final Model.ImId im = l.im;
            im.status = code;
            if (message != null) {
                im.customMessage = message;
            }
            pushIm(im, 2, "action", "update", "user", im.id, "status", im.status, "cs", im.customMessage);
            broadcastPresence(im);
        }
        if (s.master != null && isMasterRequest(q, s)) {
            s.master.status = code;
            if (message != null) {
                s.master.customMessage = message;
            }
            push(s, 2, s.master.user, "MASTER", "action", "update", "status", code, "cs", s.master.customMessage);
        }
        return Reply.ok();
    }

    private Reply screen(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null) {
            return Reply.error("not signed in");
        }
        final String screen = q.getOrDefault("e_screen", "");
        for (Model.Login l : targets(q, s)) {
            l.im.screen = screen;
            pushIm(l.im, 2, "action", "update", "user", l.im.id, "screen", screen);
            broadcastPresence(l.im);
        }
        if (s.master != null && isMasterRequest(q, s)) {
            s.master.screen = screen;
            push(s, 2, s.master.user, "MASTER", "action", "update", "screen", screen);
        }
        return Reply.ok();
    }

    private Reply setPicture(Map<String, String> q, Link link) {
        final Session s = sessionOf(q, link);
        if (s == null) {
            return Reply.error("not signed in");
        }
        final byte[] data;
        try {
            data = Wire.base64(q.getOrDefault("e_data", ""));
        } catch (IllegalArgumentException e) {
            return Reply.error("the picture is not valid base64");
        }
        if (data.length == 0) {
            return Reply.error("no picture data");
        }
        final Model.Media picture = storeMedia(data, "picture.jpg", s.owner());
        final String url = httpBase() + "/media/" + picture.id;
        for (Model.Login l : s.logins.values()) {
            if (!l.signedIn) {
                continue;
            }
            final Model.ImId im = l.im;
            im.pictureUrl = url;
            pushIm(im, 14, "type", "3", "user", im.id, "file", url);
            pushIm(im, 2, "action", "update", "user", im.id, "dp", url);
            for (Model.ImId w : watchers(im)) {
                pushIm(w, 14, "type", "3", "user", im.id, "file", url);
            }
            broadcastPresence(im);
        }
        if (s.master != null) {
            s.master.pictureUrl = url;
            push(s, 2, s.master.user, "MASTER", "action", "update", "dp", url);
        }
        return Reply.ok().put("e_url", url);
    }

    private Reply requestPicture(Map<String, String> q, Link link) {
        final Model.Login l = signedInLogin(q, link);
        if (l == null) {
            return Reply.error("not signed in");
        }
        final Model.ImId other = ims.get(Model.key(l.network, q.getOrDefault("e_user", "")));
        if (other == null || other.pictureUrl == null) {
            return Reply.error("no picture for " + q.get("e_user"));
        }
        push(l.session, 14, l.im.id, l.network, "type", "3", "user", other.id, "file", other.pictureUrl);
        return Reply.ok();
    }

    // --- chat --------------------------------------------------------------------------------

    private Reply sendMessage(Map<String, String> q, Link link) {
        return toKnownUser(q, link, (l, target) -> Reply.ok().put("e_msgid",
                message(l.im, target, q.getOrDefault("e_message", ""), l.session).id));
    }

    /** Runs the action for a signed-in login and the known user of its network named by e_user. */
    private Reply toKnownUser(Map<String, String> q, Link link,
            BiFunction<Model.Login, Model.ImId, Reply> action) {
        final Model.Login l = signedInLogin(q, link);
        if (l == null) {
            return Reply.error("not signed in");
        }
        final Model.ImId target = ims.get(Model.key(l.network, q.getOrDefault("e_user", "")));
        if (target == null) {
            return Reply.error(q.get("e_user") + " is not a known " + l.network + " user");
        }
        return action.apply(l, target);
    }

    /** Sends a chat line from one identity to another; also used for sent photos. */
    private Model.Message message(Model.ImId from, Model.ImId to, String text, Session sentFrom) {
        final Model.Message m = new Model.Message("m" + sequence.incrementAndGet(), from.network, from.id,
                to.id, text, System.currentTimeMillis());
        messages.put(m.id, m);
        // the sender's sessions, the sending one too, get the line back with its msgid
        for (Model.Login own : from.logins) {
            push(own.session, 3, from.id, from.network, "from", from.id, "to", to.id, "msg", text,
                    "msgid", m.id, "time", String.valueOf(m.time));
        }
        if (to.blocked.contains(Model.low(from.id))) {
            log("message " + m.id + " from " + from.id + " dropped: " + to.id + " blocks the sender");
        } else if (to.isOnline()) {
            deliver(m, to);
        } else {
            to.offline.add(m);
            log("message " + m.id + " for " + to.id + " waits until " + to.id + " signs in");
        }
        return m;
    }

    private void deliver(Model.Message m, Model.ImId to) {
        for (Model.Login l : to.logins) {
            push(l.session, () -> delivered(m), 3, to.id, to.network, "from", m.from, "to", to.id, "msg", m.text,
                    "msgid", m.id, "time", String.valueOf(m.time));
        }
    }

    /** Tells the sender (push 18) once the recipient's client has the message. */
    private synchronized void delivered(Model.Message m) {
        if (m.delivered) {
            return;
        }
        m.delivered = true;
        final Model.ImId from = ims.get(Model.key(m.network, m.from));
        if (from != null) {
            pushIm(from, 18, "from", m.to, "to", m.from, "msg", m.text, "msgid", m.id, "time", String.valueOf(m.time));
        }
    }

    private Reply typing(Map<String, String> q, Link link) {
        return toKnownUser(q, link, (l, target) -> {
            if (!target.blocked.contains(Model.low(l.im.id))) {
                pushIm(target, 4, "from", l.im.id, "mode", q.get("e_mode"));
            }
            return Reply.ok();
        });
    }

    private Reply buzz(Map<String, String> q, Link link) {
        return toKnownUser(q, link, (l, target) -> {
            if (!target.blocked.contains(Model.low(l.im.id))) {
                pushIm(target, 12, "from", l.im.id, "time", String.valueOf(System.currentTimeMillis()));
            }
            return Reply.ok();
        });
    }

    private Reply readMessage(Map<String, String> q, Link link) {
        final Model.Login l = signedInLogin(q, link);
        if (l == null) {
            return Reply.error("not signed in");
        }
        final String ids = q.containsKey("e_msgids") ? q.get("e_msgids") : q.getOrDefault("e_msgid", "");
        int n = 0;
        for (String id : ids.split(",")) {
            final Model.Message m = messages.get(id.trim());
            if (m != null && m.to.equalsIgnoreCase(l.im.id)) {
                m.read = true;
                n++;
            }
        }
        return Reply.ok().put("e_count", String.valueOf(n));
    }

    // --- contact lists -----------------------------------------------------------------------

    private Reply addContact(Map<String, String> q, Link link) {
        final Model.Login l = signedInLogin(q, link);
        if (l == null) {
            return Reply.error("not signed in");
        }
        final Model.ImId me = l.im;
        final String who = q.getOrDefault("e_user", "").trim();
        if (who.isEmpty()) {
            return Reply.error("an ID is needed");
        }
        if (who.equalsIgnoreCase(me.id)) {
            return Reply.error("you cannot add yourself");
        }
        final Model.ImId other = ims.get(Model.key(me.network, who));
        if (other == null) {
            return Reply.error(who + " is not a known " + me.network + " user");
        }
        final String lw = Model.low(other.id);
        if (me.contacts.containsKey(lw)) {
            return Reply.error(other.id + " is already in your contact list");
        }
        String group = q.get("e_group");
        if (group == null || group.trim().isEmpty()) {
            group = DEFAULT_GROUP;
        }
        if (!me.groups.contains(group)) {
            me.groups.add(group);
            pushIm(me, 13, "id", group, "name", group);
        }
        final Model.Contact c = new Model.Contact(other.id, group);
        me.contacts.put(lw, c);
        me.allowed.add(lw);
        me.requests.remove(lw);
        pushIm(me, 2, contactParams("add", me, c, other));
        final String lme = Model.low(me.id);
        pushUpdate(other, me);
        if (!other.allowed.contains(lme) && !other.blocked.contains(lme) && other.requests.add(lme)) {
            pushIm(other, 2, "action", "new", "user", me.id, "screen", me.screenName());
        }
        return Reply.ok();
    }

    private Reply acceptContact(Map<String, String> q, Link link) {
        return toKnownUser(q, link, (l, other) -> acceptContact(q, l.im, other));
    }

    private Reply acceptContact(Map<String, String> q, Model.ImId me, Model.ImId other) {
        final String lw = Model.low(other.id);
        me.requests.remove(lw);
        if ("true".equals(q.get("e_add"))) {
            me.allowed.add(lw);
            me.blocked.remove(lw);
            Model.Contact c = me.contacts.get(lw);
            if (c == null) {
                c = new Model.Contact(other.id, DEFAULT_GROUP);
                me.contacts.put(lw, c);
                pushIm(me, 2, contactParams("add", me, c, other));
            } else {
                pushIm(me, 2, contactParams("update", me, c, other));
            }
        }
        if ("true".equals(q.get("e_block"))) {
            me.blocked.add(lw);
            pushUpdate(me, other);
        }
        pushUpdate(other, me);
        return Reply.ok();
    }

    private Reply deleteContact(Map<String, String> q, Link link) {
        final Model.Login l = signedInLogin(q, link);
        if (l == null) {
            return Reply.error("not signed in");
        }
        final Model.ImId me = l.im;
        final String lw = Model.low(q.getOrDefault("e_user", ""));
        final Model.Contact c = me.contacts.remove(lw);
        if (c == null) {
            return Reply.error(q.get("e_user") + " is not in your contact list");
        }
        me.allowed.remove(lw);
        pushIm(me, 2, "action", "del", "user", c.id);
        final Model.ImId other = ims.get(Model.key(me.network, c.id));
        if (other != null) {
            pushUpdate(other, me);
        }
        return Reply.ok();
    }

    private Reply block(Map<String, String> q, Link link, boolean block) {
        return toKnownUser(q, link, (l, other) -> {
            final Model.ImId me = l.im;
            final String lw = Model.low(other.id);
            if (block) {
                me.blocked.add(lw);
                me.requests.remove(lw);
            } else {
                me.blocked.remove(lw);
            }
            pushUpdate(me, other);
            pushUpdate(other, me);
            return Reply.ok();
        });
    }

    /** Tells the owner how it sees the other now (push 2 update), when the other is on its list. */
    private void pushUpdate(Model.ImId owner, Model.ImId other) {
        final Model.Contact c = owner.contacts.get(Model.low(other.id));
        if (c != null) {
            pushIm(owner, 2, contactParams("update", owner, c, other));
        }
    }

    // --- media -------------------------------------------------------------------------------

    private synchronized Reply sendFile(Map<String, String> form, String baseUrl) {
        final Model.Login l = logins.get(form.getOrDefault("e_hash", ""));
        if (l == null || !l.signedIn || l.session.ended) {
            return Reply.error("not signed in");
        }
        final String user = Wire.base64Text(form.get("e_user"));
        final Model.ImId target = user == null ? null : ims.get(Model.key(l.network, user));
        if (target == null) {
            return Reply.error(user + " is not a known " + l.network + " user");
        }
        final byte[] data;
        try {
            data = Wire.base64(form.getOrDefault("e_data", ""));
        } catch (IllegalArgumentException e) {
            return Reply.error("the file is not valid base64");
        }
        if (data.length == 0) {
            return Reply.error("no file data");
        }
        final String name = Wire.base64Text(form.getOrDefault("e_file", "file"));
        final Model.Media file = storeMedia(data, name, l.im.id);
        final String url = baseUrl + "/media/" + file.id;
        final Model.Message m = message(l.im, target, url, l.session);
        return Reply.ok().put("e_url", url).put("e_msgid", m.id);
    }

    private Reply retrieveFile(Map<String, String> form, String baseUrl) {
        final String url = Wire.base64Text(form.getOrDefault("e_url", ""));
        final int at = url.lastIndexOf("/media/");
        String id = at < 0 ? url : url.substring(at + "/media/".length());
        final int query = id.indexOf('?');
        if (query >= 0) {
            id = id.substring(0, query);
        }
        final Model.Media file = media.get(id);
        if (file == null) {
            final Reply r = Reply.error("no such file: " + url);
            r.status = 404;
            return r;
        }
        final Reply r = Reply.ok();
        if ("1".equals(form.get("e_data"))) {
            r.body = thumbnail(file.data, (int) parseLong(form.get("e_max"), 0), "1".equals(form.get("e_square")));
            r.contentType = "image/jpeg";
            r.put("e_content_length", String.valueOf(r.body.length));
        } else {
            r.put("e_url", baseUrl + "/media/" + file.id).put("e_content_length", String.valueOf(file.data.length));
        }
        return r;
    }

    private Model.Media storeMedia(byte[] data, String name, String owner) {
        final Model.Media m = new Model.Media(newHash().substring(0, 16), name, data, owner);
        media.put(m.id, m);
        log("stored media " + m.id + " (" + name + ", " + data.length + " bytes) for " + owner);
        return m;
    }

    /** Crops (when square) and scales an image to at most {@code max} pixels; other data as is. */
    private static byte[] thumbnail(byte[] data, int max, boolean square) {
        try {
            final BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return data;
            }
            int x = 0;
            int y = 0;
            int w = image.getWidth();
            int h = image.getHeight();
            if (square) {
                final int side = Math.min(w, h);
                x = (w - side) / 2;
                y = (h - side) / 2;
                w = side;
                h = side;
            }
            final int longest = Math.max(w, h);
            final double scale = max > 0 && max < longest ? (double) max / longest : 1.0;
            final int tw = Math.max(1, (int) Math.round(w * scale));
            final int th = Math.max(1, (int) Math.round(h * scale));
            final BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
            final Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, tw, th, x, y, x + w, y + h, null);
            g.dispose();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (Exception | LinkageError e) {
            return data;
        }
    }

    // --- sessions and sign-in ----------------------------------------------------------------

    /** Opens a master session on the link, ending the link's previous one and any other of m. */
    private Session openSession(Model.Master m, Link link) {
        final Session previous = link.session;
        if (previous != null && !previous.ended) {
            endSession(previous, null);
        }
        if (m.session != null && !m.session.ended) {
            endSession(m.session, "signed in from another location");
        }
        final Session s = new Session(newHash(), newHash(), m);
        sessions.put(s.hash, s);
        m.session = s;
        attach(s, link);
        return s;
    }

    /** Binds a session to a link (after sign-in or recover); the session's former link is dropped. */
    private void attach(Session s, Link link) {
        final Link former = s.link;
        if (former != null && former != link) {
            former.session = null;
            former.close();
        }
        final Session previous = link.session;
        if (previous != null && previous != s && previous.link == link) {
            previous.link = null;
        }
        s.link = link;
        link.session = s;
        s.hibernating = false;
        s.lastActivity = System.currentTimeMillis();
    }

    /** Ends a session: signs its IM identities out; with a reason, tells the client (push 1). */
    private void endSession(Session s, String reason) {
        if (s.ended) {
            return;
        }
        if (reason != null) {
            push(s, 1, s.owner(), s.master != null ? "MASTER" : null, "reason", reason);
        }
        for (Model.Login l : new ArrayList<>(s.logins.values())) {
            signOut(l, false);
            logins.remove(l.hash);
        }
        sessions.remove(s.hash);
        if (s.master != null && s.master.session == s) {
            s.master.session = null;
        }
        s.ended = true;
        s.wakeAll();
        final Link l = s.link;
        if (l != null && reason == null) {
            l.session = null;
            s.link = null;
        }
        log("session of " + s.owner() + " ended" + (reason == null ? "" : ": " + reason));
    }

    private void expireSessions() {
        synchronized (this) {
            final long now = System.currentTimeMillis();
            for (Session s : new ArrayList<>(sessions.values())) {
                final Link l = s.link;
                final boolean live = l != null && l.isLive();
                if (!live && now - s.lastActivity > sessionTimeout) {
                    endSession(s, null);
                }
            }
        }
    }

    private Model.Login newLogin(Session s, String network, String user, Model.ImAccount account, String hash) {
        final Model.Login l = new Model.Login(s, network, user, account, hash);
        if (s.name == null) {
            s.name = user;
        }
        s.logins.put(Model.key(network, user), l);
        logins.put(hash, l);
        return l;
    }

    /** Why these credentials can't sign in, or null. OAuth tokens (Facebook) are not checked. */
    private String credentialsError(String network, String user, String password) {
        if (password == null || password.isEmpty()) {
            return "the password for " + user + " could not be read";
        }
        final Model.ImId im = ims.get(Model.key(network, user));
        if (im != null && !isOAuth(network) && !im.password.equals(password)) {
            return "wrong password for " + user + " on " + network;
        }
        return null;
    }

    /** Signs in and on failure tells the client (push 5 error, push 1 disconnected). */
    private void signInOrReport(Model.Login l, String password, String status) {
        final String error = signIn(l, password, status);
        if (error != null) {
            push(l.session, 5, l.user, l.network, "error", error);
            push(l.session, 1, l.user, l.network, "reason", error);
        }
    }

    /**
     * Signs an IM identity in within a session (creating the identity on its first sign-in) and
     * sends the client its sign-in (0), groups (13), contacts (2), add requests (2 new) and the
     * messages that waited (3). Returns an error text, or null.
     */
    private String signIn(Model.Login l, String password, String status) {
        final String error = credentialsError(l.network, l.user, password);
        if (error != null) {
            return error;
        }
        Model.ImId im = ims.get(Model.key(l.network, l.user));
        if (im == null) {
            im = new Model.ImId(l.network, l.user, password);
            ims.put(im.key(), im);
            log("new " + l.network + " user " + l.user);
        }
        l.im = im;
        final String oldStatus = im.status;
        final boolean wasOnline = im.isOnline();
        if (status != null && !status.isEmpty()) {
            im.status = status;
        }
        l.signedIn = true;
        im.logins.add(l);
        pushSignedIn(l);
        if (!im.offline.isEmpty()) {
            final List<Model.Message> waiting = new ArrayList<>(im.offline);
            im.offline.clear();
            for (Model.Message m : waiting) {
                deliver(m, im);
            }
        }
        if (!wasOnline || !oldStatus.equals(im.status)) {
            broadcastPresence(im);
        }
        return null;
    }

    /** The sign-in (0), groups (13), contacts with their presence (2) and add requests (2 new) of a signed-in identity. */
    private void pushSignedIn(Model.Login l) {
        final Model.ImId im = l.im;
        final Session s = l.session;
        push(s, 0, im.id, im.network, "status", im.status, "screen", im.screenName(), "cs", im.customMessage,
                "dp", im.pictureUrl);
        for (String g : im.groups) {
            push(s, 13, im.id, im.network, "id", g, "name", g);
        }
        for (Model.Contact c : im.contacts.values()) {
            final Model.ImId other = ims.get(Model.key(im.network, c.id));
            if (other != null) {
                push(s, 2, im.id, im.network, contactParams("add", im, c, other));
            }
        }
        for (String r : im.requests) {
            final Model.ImId other = ims.get(Model.key(im.network, r));
            if (other != null) {
                push(s, 2, im.id, im.network, "action", "new", "user", other.id, "screen", other.screenName());
            }
        }
    }

    /**
     * Brings a client that recovers without a last-message time (it lost its state) up to date
     * with what the session holds: the master's sign-in, each IM account (20) with its sign-in
     * setting (23), and each signed-in identity with its contacts and their presence.
     */
    private void pushState(Session s) {
        final Model.Master m = s.master;
        if (m != null) {
            push(s, 0, m.user, "MASTER", "status", m.status, "screen", m.screen, "cs", m.customMessage,
                    "dp", m.pictureUrl);
        }
        for (Model.Login l : s.logins.values()) {
            push(s, 20, l.user, l.network, "hash", l.hash);
            if (m != null && l.account != null) {
                pushSignInSetting(s, m, l.account);
            }
            if (l.signedIn) {
                pushSignedIn(l);
            }
        }
    }

    /** Tells the client whether the IM account signs in with the master ID (23). */
    private void pushSignInSetting(Session s, Model.Master m, Model.ImAccount a) {
        push(s, 23, m.user, "MASTER", "service", a.network, "user", a.user, "signin", a.signIn ? "true" : "false");
    }

    /** Signs an IM identity out of its session; watchers see it offline when no session has it. */
    private void signOut(Model.Login l, boolean tellClient) {
        if (!l.signedIn) {
            return;
        }
        l.signedIn = false;
        final Model.ImId im = l.im;
        im.logins.remove(l);
        if (!im.isOnline()) {
            broadcastPresence(im);
        }
        if (tellClient) {
            push(l.session, 1, im.id, im.network, "reason", "");
        }
    }

    /** Tells everyone who has {@code im} on a list how they see it now (push 2 update). */
    private void broadcastPresence(Model.ImId im) {
        for (Model.ImId w : watchers(im)) {
            pushUpdate(w, im);
        }
    }

    private List<Model.ImId> watchers(Model.ImId im) {
        final List<Model.ImId> list = new ArrayList<>();
        final String lid = Model.low(im.id);
        for (Model.ImId w : ims.values()) {
            if (w != im && w.network.equals(im.network) && w.contacts.containsKey(lid) && w.isOnline()) {
                list.add(w);
            }
        }
        return list;
    }

    /** Parameters of a contact packet (push 2) about {@code other} on {@code owner}'s list. */
    private static String[] contactParams(String action, Model.ImId owner, Model.Contact c, Model.ImId other) {
        final String status = other.statusFor(owner);
        return new String[] {
            "action", action,
            "user", other.id,
            "screen", other.screenName(),
            "status", status,
            "cs", "FLN".equals(status) ? "" : other.customMessage,
            "dp", other.pictureUrl,
            "group", c.group,
            "blocked", owner.blocked.contains(Model.low(other.id)) ? "true" : "false",
        };
    }

    private void pushProfile(Session s, Model.Master m) {
        push(s, 19, m.user, "MASTER", "email", m.email, "newsletter", m.newsletter ? "1" : "0", "profile", m.profile);
    }

    private Session.Push push(Session s, int type, String account, String network, String... params) {
        return push(s, null, type, account, network, params);
    }

    private Session.Push push(Session s, Runnable onDelivered, int type, String account, String network,
                              String... params) {
        final long time = clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        final Session.Push p = new Session.Push(time, Wire.emf(type, time, account, network, params), onDelivered);
        s.push(p);
        return p;
    }

    /** Pushes to every session where the identity is signed in, with it as the account. */
    private void pushIm(Model.ImId im, int type, String... params) {
        for (Model.Login l : im.logins) {
            push(l.session, type, im.id, im.network, params);
        }
    }

    // --- lookups -----------------------------------------------------------------------------

    private Session sessionOf(Map<String, String> q, Link link) {
        final String hash = q.get("e_hash");
        if (hash != null) {
            Session s = sessions.get(hash);
            if (s == null && logins.containsKey(hash)) {
                s = logins.get(hash).session;
            }
            if (s != null && !s.ended) {
                return s;
            }
        }
        final Session s = link.session;
        return s == null || s.ended ? null : s;
    }

    /** The IM sign-in a request is about: by its hash, or by network within the session. */
    private Model.Login loginOf(Map<String, String> q, Link link) {
        final String hash = q.get("e_hash");
        if (hash != null) {
            final Model.Login l = logins.get(hash);
            if (l != null && !l.session.ended) {
                return l;
            }
        }
        final Session s = sessionOf(q, link);
        if (s == null) {
            return null;
        }
        final String network = upper(q.getOrDefault("e_network", ""));
        Model.Login found = null;
        for (Model.Login l : s.logins.values()) {
            if (l.network.equals(network) && (found == null || l.signedIn && !found.signedIn)) {
                found = l;
            }
        }
        return found;
    }

    private Model.Login signedInLogin(Map<String, String> q, Link link) {
        final Model.Login l = loginOf(q, link);
        return l != null && l.signedIn ? l : null;
    }

    /** The signed-in IM sign-ins a status/screen request applies to. */
    private List<Model.Login> targets(Map<String, String> q, Session s) {
        final List<Model.Login> list = new ArrayList<>();
        final Model.Login byHash = logins.get(q.getOrDefault("e_hash", ""));
        if (byHash != null && byHash.session == s) {
            if (byHash.signedIn) {
                list.add(byHash);
            }
            return list;
        }
        final String network = upper(q.getOrDefault("e_network", "MASTER"));
        for (Model.Login l : s.logins.values()) {
            if (l.signedIn && ("MASTER".equals(network) || l.network.equals(network))) {
                list.add(l);
            }
        }
        return list;
    }

    private boolean isMasterRequest(Map<String, String> q, Session s) {
        return "MASTER".equals(upper(q.getOrDefault("e_network", "MASTER"))) && !logins.containsKey(q.get("e_hash"));
    }

    private String password(Map<String, String> q) {
        final String p = q.get("e_password");
        if (p == null) {
            return null;
        }
        if ("rsa".equalsIgnoreCase(q.get("e_encoding"))) {
            return key.decrypt(p);
        }
        return p;
    }

    private static boolean isOAuth(String network) {
        return "FBCONNECT".equals(network) || "FACEBOOK".equals(network);
    }

    private String newHash() {
        final byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        final StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static String upper(String s) {
        return s == null ? "" : s.toUpperCase(Locale.ROOT);
    }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String summary(Reply r) {
        final StringBuilder sb = new StringBuilder(r.values.getOrDefault("e_result", "?"));
        for (Map.Entry<String, String> e : r.values.entrySet()) {
            if (!e.getKey().equals("e_result") && !e.getKey().equals("e_key")) {
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** A plain-text dump of the state, for {@code /admin/state}. */
    synchronized String dump() {
        final StringBuilder sb = new StringBuilder();
        sb.append("masters:\n");
        for (Model.Master m : masters.values()) {
            sb.append("  ").append(m.user).append(m.session != null ? " (signed in)" : "").append(" accounts:");
            for (Model.ImAccount a : m.accounts) {
                sb.append(' ').append(a.user).append('@').append(a.network).append(a.signIn ? "" : " (no sign-in)");
            }
            sb.append('\n');
        }
        sb.append("IM users:\n");
        for (Model.ImId im : ims.values()) {
            sb.append("  ").append(im.id).append('@').append(im.network).append(' ')
                    .append(im.isOnline() ? im.status : "offline").append(" contacts=")
                    .append(im.contacts.keySet()).append(" blocked=").append(im.blocked)
                    .append(" requests=").append(im.requests).append(" waiting=").append(im.offline.size())
                    .append('\n');
        }
        sb.append("sessions:\n");
        for (Session s : sessions.values()) {
            final Link l = s.link;
            sb.append("  ").append(s.owner()).append(' ').append(l == null ? "detached" : l.name())
                    .append(s.hibernating ? " hibernating" : "").append(" pending=").append(s.hasWaiting())
                    .append('\n');
        }
        sb.append("media files: ").append(media.size()).append(", survey answers: ").append(surveys.size())
                .append('\n');
        return sb.toString();
    }

    /** A reply: {@code e_*} values, and optionally a body (HTTP) or binary block (socket). */
    static final class Reply {
        final Map<String, String> values = new LinkedHashMap<>();
        byte[] body;
        /** Switch the socket to zlib after this reply (handshake with e_compress). */
        boolean compress;
        /** How long pushes wait after this reply, so the client can take the reply in first. */
        long followUpDelay;
        int status = 200;
        String contentType = "text/plain; charset=utf-8";

        static Reply ok() {
            final Reply r = new Reply();
            r.values.put("e_result", "OK");
            return r;
        }

        static Reply error(String message) {
            final Reply r = new Reply();
            r.values.put("e_result", "KO");
            r.values.put("e_error", message);
            return r;
        }

        Reply put(String key, String value) {
            values.put(key, value == null ? "" : value);
            return this;
        }

        Reply delay(long millis) {
            followUpDelay = millis;
            return this;
        }
    }
}
