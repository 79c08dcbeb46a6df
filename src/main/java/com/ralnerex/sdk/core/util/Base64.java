/*
 * Converts bytes to standard Base64 with '=' padding and back, packing each group into a 24-bit
 * quantum that splits into four 6-bit indexes or three bytes.
 */
package com.ralnerex.sdk.core.util;

public class Base64 {

    private Base64() {

    }

    private static final byte[] base64Alphabet = new byte[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9',
            '+', '/'
    };

    /**
     * Maps an ASCII code to its 6-bit index; codes not in the alphabet keep the default 0.
     */
    private static final byte[] base64AlphabetReverse;

    static {
        base64AlphabetReverse = new byte[128];
        for (byte i = 0; i < base64Alphabet.length; i++) {
            base64AlphabetReverse[base64Alphabet[i]] = i;
        }
    }

    private static final byte padding = 61;

    public static byte[] encode(byte[] data) {
        // Rounds up to whole 3-byte groups: 4 input bytes give (4+2)/3 = 2 groups, so 8 output
        // characters.
        int quantumAmount = (data.length + 2) / 3;
        byte[] outputData = new byte[quantumAmount * 4];
        int ipc = 0, opc = 0;
        for (int i = 0; i < quantumAmount; i++) {
            int quantum = 0;
            int k = 0, qt;
            while (k < 3) {
                // Bytes past the end of the input count as zero, so the last quantum is still
                // filled.
                qt = (ipc < data.length) ? (data[ipc++] & 0xff) : 0;
                qt <<= ((2 - k) * 8);
                quantum |= qt;
                k++;
            }
            k = 0;
            while (k < 4) {
                int out = (quantum >> (((3 - k) * 6)) & 0x3f);
                outputData[opc++] = base64Alphabet[out];
                k++;
            }
        }
        // Overwrites characters that came only from zero filler: for 4 input bytes, 4 % 3 = 1, so
        // the last 2 become '='.
        int pad = (data.length % 3 == 0) ? 0 : (3 - (data.length % 3));
        for (int i = 0; i < pad; i++) {
            outputData[outputData.length - (i + 1)] = padding;
        }
        return outputData;
    }

    public static byte[] decode(byte[] data) {
        int pad = 0;
        // Counts at most two trailing '=' characters without reading before the start of the
        // input.
        for (int i = 1; i <= 2 && i <= data.length; i++) {
            pad += (data[data.length - i] == padding) ? 1 : 0;
        }
        int quantumAmount = data.length / 4;
        // Padding shortens the result: 8 characters ending in "==" decode to 2*3-2 = 4 bytes.
        byte[] outputData = new byte[quantumAmount * 3 - pad];
        int ipc = 0, opc = 0;
        for (int i = 0; i < quantumAmount; i++) {
            int quantum = 0, k = 0;
            while (k < 4) {
                quantum |= base64AlphabetReverse[data[ipc++]] << ((3 - k) * 6);
                k++;
            }
            k = 0;
            while (k < 3) {
                outputData[opc++] =
                        (byte) ((quantum >> ((2 - k) * 8)) & 0xff);
                // Stops once the output is full, dropping the filler bytes of the last quantum.
                if (opc != outputData.length) {
                    k++;
                } else {
                    break;
                }
            }
        }
        return outputData;
    }

}
