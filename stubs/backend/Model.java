/*
 * Stand-in for the app's backend server (the real one can't be had), written from the
 * client's calls in src/main/java/com/ralnerex/sdk and the app's push handlers.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The server's in-memory records: master users (ralneRex IDs) with their listed IM accounts,
 * IM identities of the simulated networks with contact lists and presence, IM sign-ins of a
 * session, chat messages and media files. Guarded by the {@link Backend} lock.
 */
final class Model {

    private Model() {
    }

    /** Key of an IM identity: network plus lower-cased id. */
    static String key(String network, String id) {
        return network.toUpperCase(Locale.ROOT) + ":" + id.toLowerCase(Locale.ROOT);
    }

    /** Lower-cased id, the key within one network. */
    static String low(String id) {
        return id.toLowerCase(Locale.ROOT);
    }

    /** A master user (ralneRex ID) created by {@code ea_create}. */
    static final class Master {
        final String user;
        String password;
        String email = "";
        String gender = "";
        String birthDate = "";
        boolean newsletter;
        String profile = "";
        String screen;
        String status = "NLN";
        String customMessage = "";
        String pictureUrl;
        String targetId;
        final List<ImAccount> accounts = new ArrayList<>();
        Session session;

        Master(String user, String password) {
            this.user = user;
            this.password = password;
        }

        ImAccount findAccount(String network, String id) {
            for (ImAccount a : accounts) {
                if (a.network.equalsIgnoreCase(network) && a.user.equalsIgnoreCase(id)) {
                    return a;
                }
            }
            return null;
        }
    }

    /** An IM account listed under a master ({@code ea_add_login}), with its stored password. */
    static final class ImAccount {
        final String network;
        String user;
        String password;
        boolean signIn = true;
        String initialStatus = "NLN";

        ImAccount(String network, String user, String password) {
            this.network = network;
            this.user = user;
            this.password = password;
        }
    }

    /**
     * An identity on a simulated IM network. It becomes known when it first signs in; that
     * password is kept and later sign-ins are checked against it.
     */
    static final class ImId {
        final String network;
        final String id;
        final String password;
        String status = "NLN";
        String screen;
        String customMessage = "";
        String pictureUrl;
        /** Contact list, keyed by lower-cased id. */
        final Map<String, Contact> contacts = new LinkedHashMap<>();
        /** Lower-cased ids allowed to see this identity's presence. */
        final Set<String> allowed = new LinkedHashSet<>();
        /** Lower-cased ids this identity blocks. */
        final Set<String> blocked = new LinkedHashSet<>();
        /** Contact groups (the name is also the id). */
        final List<String> groups = new ArrayList<>();
        /** Ids that asked to add this identity and wait for an answer. */
        final Set<String> requests = new LinkedHashSet<>();
        /** Chat messages that arrived while no session had this identity signed in. */
        final List<Message> offline = new ArrayList<>();
        /** Current sign-ins (one per session). */
        final Set<Login> logins = new LinkedHashSet<>();

        ImId(String network, String id, String password) {
            this.network = network;
            this.id = id;
            this.password = password;
            groups.add(Backend.DEFAULT_GROUP);
        }

        String key() {
            return Model.key(network, id);
        }

        boolean isOnline() {
            return !logins.isEmpty();
        }

        String screenName() {
            return screen == null || screen.isEmpty() ? id : screen;
        }

        /** Status as seen by {@code watcher}: FLN unless signed in, visible and allowed. */
        String statusFor(ImId watcher) {
            final String w = low(watcher.id);
            if (!isOnline() || !allowed.contains(w) || blocked.contains(w)
                    || "HDN".equals(status) || "FLN".equals(status)) {
                return "FLN";
            }
            return status;
        }
    }

    /** One entry of a contact list. */
    static final class Contact {
        final String id;
        String group;

        Contact(String id, String group) {
            this.id = id;
            this.group = group;
        }
    }

    /** An IM identity signed in (or listed) within one session; its hash names it in requests. */
    static final class Login {
        final Session session;
        final String network;
        String user;
        /** The master's listing, or null for a direct {@code login}. */
        final ImAccount account;
        final String hash;
        ImId im;
        boolean signedIn;

        Login(Session session, String network, String user, ImAccount account, String hash) {
            this.session = session;
            this.network = network;
            this.user = user;
            this.account = account;
            this.hash = hash;
        }
    }

    /** A chat line sent with {@code send_message}. */
    static final class Message {
        final String id;
        final String network;
        final String from;
        final String to;
        final String text;
        final long time;
        boolean delivered;
        boolean read;

        Message(String id, String network, String from, String to, String text, long time) {
            this.id = id;
            this.network = network;
            this.from = from;
            this.to = to;
            this.text = text;
            this.time = time;
        }
    }

    /** A stored media file (photo sent with {@code send_file}, or a display picture). */
    static final class Media {
        final String id;
        final String name;
        final byte[] data;
        final String owner;

        Media(String id, String name, byte[] data, String owner) {
            this.id = id;
            this.name = name;
            this.data = data;
            this.owner = owner;
        }

        String contentType() {
            if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
                return "image/png";
            }
            if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
                return "image/gif";
            }
            return "image/jpeg";
        }
    }
}
