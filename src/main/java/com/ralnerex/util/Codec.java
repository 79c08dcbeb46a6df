package com.ralnerex.util;

import com.ralnerex.sdk.b.encoding.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Static hex, URL and charset helpers; the class cannot be instantiated.
 */
public final class Codec {

    private Codec() {
    }

    /**
     * Charset names tried in order when converting between bytes and Strings.
     */
    private static final String[] CHARSETS = {
            "UTF-8",
            "utf-8",
            "UTF8",
            "utf8"
    };

    /**
     * Index in {@link #CHARSETS} of the first charset not yet found unsupported.
     */
    private static int charsetIndex = 0;

    private static int hexDigit(char c, int offset) {
        int digit = Character.digit(c, 16);
        if (digit == -1) {
            throw new IllegalArgumentException(
                    "Illegal hexadecimal charcter " + c + " at index " + offset);
        }
        return digit;
    }

    /**
     * Decode a hex-encoded value.
     * Both upper and lower case hex letters are accepted.
     *
     * @param value the hex-encoded value, e.g. <code>"4a"</code>
     * @return the byte array
     * @throws IllegalArgumentException if a non-hex character was encountered
     */
    public static byte[] fromHex(char[] value) {
        int input = value.length;
        // Two characters make one byte, so odd lengths are rejected before any output is built.
        if ((input & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] output = new byte[input >> 1];
        for (int iInput = 0, iOutput = 0; iInput < input; iOutput++) {
            // The first character is the high nibble: "4a" gives 0x40 | 0x0a = 0x4a.
            int msb = hexDigit(value[iInput], iInput) << 4;
            iInput++;
            int lsb = hexDigit(value[iInput], iInput);
            iInput++;
            output[iOutput] = (byte) ((msb | lsb) & 0xFF);
        }
        return output;
    }

    public static String toHex(byte[] arr) {
        StringBuffer sb = new StringBuffer();
        int index;
        byte aNibble;
        for (int i = 0; i < arr.length; i++) {
            // Two passes per byte, high nibble first, with lowercase output. The & 0xf drops sign
            // extension, so byte 0xFA gives "fa".
            for (index = 0, aNibble = (byte) ((arr[i] >>> 4) & 0xf); index < 2;
                    aNibble = (byte) (arr[i] & 0xf), index++) {
                if (aNibble >= 0 && aNibble <= 9) {
                    sb.append((char) ('0' + aNibble));
                } else {
                    sb.append((char) ('a' + (aNibble - 10)));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Letters, digits and -_.!~*'() pass through unchanged. Space becomes %20, not '+'. Every
     * other char is percent-encoded as UTF-8 bytes; for example, U+00E9 gives %C3%A9.
     */
    public static StringBuffer urlEncode(String s) {
        final int inputLen = s.length();
        StringBuffer url = new StringBuffer(inputLen);
        for (int i = 0; i < inputLen; i++) {
            char c = s.charAt(i);
            if (('A' <= c && c <= 'Z') ||
                    ('a' <= c && c <= 'z')
                    ) {
                url.append((char) c);
            } else if ('0' <= c && c <= '9') {
                url.append((char) c);
            } else if (c == ' ') {
                url.append("%20");
            } else if ("-_.!~*'()".indexOf(c) >= 0) {
                url.append((char) c);
            } else if (c <= 0x007f) {    // U+0000 to U+007F 
                appendPercentEncoded(url, c);

            } else if (c <= 0x07FF) {    // U+0080 to U+07FF
                appendPercentEncoded(url, 0xc0 | (c >> 6));
                appendPercentEncoded(url, 0x80 | (c & 0x3f));

            } else {					// U+0800 to U+FFFF
                appendPercentEncoded(url, 0xe0 | (c >> 12));
                appendPercentEncoded(url, 0x80 | ((c >> 6) & 0x3f));
                appendPercentEncoded(url, 0x80 | (c & 0x3f));
            }
        }
        return url;
    }

    /**
     * Produces uppercase hex: '7' is 55, so '7' + 10 is 65, which is 'A'.
     */
    private static void appendPercentEncoded(StringBuffer buf, int c) {
        buf.append('%');
        int d0 = (c >> 4) & 0xf;
        if (d0 < 10) {
            buf.append((char) ('0' + d0));
        } else {
            buf.append((char) ('7' + d0));
        }
        d0 = c & 0xf;
        if (d0 < 10) {
            buf.append((char) ('0' + d0));
        } else {
            buf.append((char) ('7' + d0));
        }
    }

    /**
     * Estimate the result of base64 encoding in bytes.
     *
     * @param inputLength the length of the input to be encoded in bytes.
     * @return the estimation of length when encoded.
     */
    public static int base64EncodedLength(int inputLength) {
        // Integer division, then one more on any remainder. For example, 4 bytes gives 16 / 3 = 5,
        // plus 1 = 6.
        int len = inputLength * 4 / 3;
        if (inputLength % 3 != 0) {
            len += 1;
        }
        return len;
    }

    /**
     * BASE64 text of the string's UTF-8 bytes, e.g. for the media request values.
     */
    public static String encode(String s) {
        return new String(Base64.encode(toBytesWithFallback(s)));
    }

    private static final byte[] BASE64_ALPHABET = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };
    private static final byte[] BASE64_DECODE_TABLE;

    static {
        // Indexed by ASCII code. Entries for characters outside the alphabet stay 0.
        BASE64_DECODE_TABLE = new byte[128];
        for (byte i = 0; i < BASE64_ALPHABET.length; ++i) {
            BASE64_DECODE_TABLE[BASE64_ALPHABET[i]] = i;
        }
    }

    /**
     * Convert the given byte array to a String by trying different charsets.
     * The preferred charset is UTF-8, then falling back to other variations
     * if necessary.
     *
     * @param bytes the byte array to be converted.
     * @return the converted String.
     */
    public static String toStringWithFallback(byte[] bytes) {
        String retval;
        // charsetIndex only moves forward and is shared by both directions, so a name found
        // unsupported is never tried again.
        while (charsetIndex < CHARSETS.length) {
            try {
                retval = new String(bytes, CHARSETS[charsetIndex]);
            } catch (UnsupportedEncodingException iodde) {
                ++charsetIndex;
                continue;
            }
            return retval;
        }

        // All four names are unsupported, so the platform default charset is used.
        retval = new String(bytes);
        return retval;
    }

    /**
     * Convert the given String to a byte array by trying different charsets.
     * The preferred charset is UTF-8, then falling back to other variations
     * if necessary.
     *
     * @param string the String to be converted.
     * @return the converted byte array.
     */
    public static byte[] toBytesWithFallback(String string) {
        byte[] retval;
        while (charsetIndex < CHARSETS.length) {
            try {
                retval = string.getBytes(CHARSETS[charsetIndex]);
            } catch (UnsupportedEncodingException iodde) {
                ++charsetIndex;
                continue;
            }
            return retval;
        }

        retval = string.getBytes();
        return retval;
    }
}
