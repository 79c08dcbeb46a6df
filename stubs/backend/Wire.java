/*
 * Stand-in for the app's backend server (the real one can't be had), written from the
 * client's calls in src/main/java/com/ralnerex/sdk (transport, connection, b, model, command).
 */
package backend;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Codec for the client's wire formats: request pairs ({@code k=v;} on the socket,
 * {@code k=v&} over HTTP, values URL-encoded), reply lines ({@code #k=v;k=v;}), EMF push lines
 * ({@code type:time:urlenc(account):network:k=urlenc(v);...}), lenient base64 and the RSA-1024
 * key that the client uses to encrypt passwords ({@code util/Security.java}).
 */
final class Wire {

    private Wire() {
    }

    /** URL-encodes a value as {@code URLEncoder} does on the client (space becomes '+'). */
    static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /** URL-decodes a value; a malformed escape leaves the value as it is. */
    static String dec(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * Parses {@code k=v<sep>k=v<sep>} into an ordered map. Keys are taken raw, values are
     * URL-decoded when {@code decode} is set. Empty pieces are skipped.
     */
    static Map<String, String> parsePairs(String text, char sep, boolean decode) {
        final Map<String, String> map = new LinkedHashMap<>();
        int start = 0;
        final int length = text.length();
        while (start <= length) {
            int end = text.indexOf(sep, start);
            if (end < 0) {
                end = length;
            }
            final String piece = text.substring(start, end).trim();
            if (!piece.isEmpty()) {
                final int eq = piece.indexOf('=');
                final String key = eq < 0 ? piece : piece.substring(0, eq);
                final String raw = eq < 0 ? "" : piece.substring(eq + 1);
                map.put(key, decode ? dec(raw) : raw);
            }
            start = end + 1;
        }
        return map;
    }

    /** Formats a reply line for the socket: {@code #k=v;k=v;} (every pair ends with ';'). */
    static String replyLine(Map<String, String> values) {
        final StringBuilder sb = new StringBuilder("#");
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(enc(e.getValue())).append(';');
        }
        return sb.toString();
    }

    /**
     * Formats an EMF push line. {@code params} alternates keys and values; a null value leaves
     * the pair out.
     */
    static String emf(int type, long time, String account, String network, String... params) {
        final StringBuilder sb = new StringBuilder();
        sb.append(type).append(':').append(time).append(':')
                .append(account == null ? "" : enc(account)).append(':')
                .append(network == null ? "" : network).append(':');
        boolean first = true;
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            if (!first) {
                sb.append(';');
            }
            sb.append(params[i]).append('=').append(enc(params[i + 1]));
            first = false;
        }
        return sb.toString();
    }

    /**
     * Decodes base64 in any of the alphabets the client may use (standard, URL-safe, with or
     * without padding, line breaks, or '+' turned into ' ' by form decoding).
     */
    static byte[] base64(String text) {
        if (text == null) {
            return new byte[0];
        }
        String s = text;
        if (s.indexOf('%') >= 0) {
            s = dec(s);
        }
        final StringBuilder sb = new StringBuilder(s.length() + 3);
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '-' || c == ' ') {
                sb.append('+');
            } else if (c == '_') {
                sb.append('/');
            } else if (c == '=' || c == '\r' || c == '\n' || c == '\t') {
                continue;
            } else {
                sb.append(c);
            }
        }
        while (sb.length() % 4 != 0) {
            sb.append('=');
        }
        return Base64.getDecoder().decode(sb.toString());
    }

    /** Decodes a base64 text value, or returns the text itself when it is not base64. */
    static String base64Text(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(base64(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Renders request or reply values for the log, hiding passwords and bulky data. */
    static String describe(Map<String, String> values) {
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            final String key = e.getKey();
            if ("e_action".equals(key)) {
                continue;
            }
            String value = e.getValue();
            if (key.contains("password")) {
                value = "***";
            } else if (value != null && value.length() > 60) {
                value = value.substring(0, 40) + "...(" + value.length() + " chars)";
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * The server's RSA-1024 key pair. The client builds the public key from the modulus in hex
     * and exponent 65537 and sends {@code RSA/ECB/PKCS1Padding} ciphertext as lowercase hex.
     */
    static final class RsaKey {
        private final KeyPair pair;

        RsaKey() {
            try {
                final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4));
                pair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("cannot generate the RSA key", e);
            }
        }

        /** The public modulus in hex, as answered in {@code e_key}. */
        String modulusHex() {
            return ((RSAPublicKey) pair.getPublic()).getModulus().toString(16);
        }

        /** Decrypts hex ciphertext; returns null when it is not valid for this key. */
        String decrypt(String hex) {
            try {
                final byte[] data = new BigInteger(hex, 16).toByteArray();
                final byte[] block = new byte[128];
                if (data.length > block.length + 1) {
                    return null;
                }
                // BigInteger drops leading zero bytes and may add a sign byte: realign to 128.
                final int copy = Math.min(data.length, block.length);
                System.arraycopy(data, data.length - copy, block, block.length - copy, copy);
                final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
                return new String(cipher.doFinal(block), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | RuntimeException e) {
                return null;
            }
        }
    }
}
