/*
 * Static helper that pulls the text following a key, up to the next newline, out of a text block.
 */
package com.ralnerex.util;

import java.util.Random;

public final class Utilities {

    private Utilities() {
    }

    private static final int SEED = 1679616;
    private static final Random random =  new Random();

    public static String extractAfter(String key, String toExtract) {
        String value = null;
        try {
            int found = toExtract.indexOf(key);
            int start = found + key.length();
            if (found>=0) {
                // With key "v=" in "a\nv=1.2\nb", found is 2, start 4, end 7, so the result is
                // "1.2"; with no later newline it runs to the end.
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
