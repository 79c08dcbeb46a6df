package com.ralnerex.util;

import b.b.a.a.b_2;

import java.util.Random;

public final class Utilities {

    private Utilities() {
    }

    private static final int SEED = 1679616;
    private static final Random random =  new Random();

    /**
     * Digests the encoded key into 16 bytes and turns those back into a string through Encoding.
     */
    public static String hash(String key) {
        byte[] bytes = Encoding.toBytes(key);
        b_2 hasher = new b_2();
        hasher.a(bytes, 0, bytes.length);
        byte[] hash = new byte[16];
        hasher.b(hash, 0);
        return Encoding.fromBytes(hash);
    }

    /**
     * Returns the text after the first key up to the next newline, or to the end. For example, key
     * "v=" in "a\nv=1.2\nb" gives "1.2". Returns null when the key is absent or an exception is
     * caught.
     */
    public static String extractAfter(String key, String toExtract) {
        String value = null;
        try {
            int found = toExtract.indexOf(key);
            int start = found + key.length();
            if (found>=0) {
                int end = toExtract.indexOf('\n', start);
                if (end > 0) {
                    value = toExtract.substring(start, end);
                } else {
                    value = toExtract.substring(start);
                }
            }
        } catch (Exception e) {
            Logger.log("Utilities","Problem checking latest version",e);
        }
        return value;
    }

}
