/*
 * Static string helpers: joining a Vector with a delimiter and testing for blank text.
 */
package com.ralnerex.util;

import java.util.Vector;

public final class StringUtils {

    private StringUtils() {
    }

    // the elements are separated by the delimiter
    public static String join(char delimiter, Vector strings) {
        StringBuffer sb = new StringBuffer();
        int count = strings.size();
        // An empty vector yields an empty string; a null element is appended through
        // append(Object) and becomes the text "null".
        if (count > 0) {
            sb.append(strings.elementAt(0));
            for (int i = 1; i < count; i++) {
                sb.append(delimiter).append(strings.elementAt(i));
            }
        }
        return sb.toString();
    }

    public static boolean isBlank(Object s) {
        // Null, an all-whitespace String or a StringBuffer with blank text is blank; any other
        // type is not, and the loop turns a StringBuffer into its String and checks again.
        while (s != null) {
            if (s instanceof String) {
                return ((String) s).trim().length() == 0;
            } else if (s instanceof StringBuffer) {
                s = s.toString();
            } else {
                return false;
            }
        }
        return true;
    }

}
