/*
 * Converts bytes to and from Base64 text using the standard alphabet with '+', '/' and '='
 * padding. The static block inverts alphabet into decodeTable, which decode depends on. Both
 * methods work in groups where three bytes map to four characters.
 */
package com.ralnerex.sdk.b.encoding;

/**
 * {@link Base64} provides encoding and decoding of BASE64 binary data.
 *
 */
public final class Base64 {

    // --- CONSTANTS -----------------------------------------------------------------------------------

    private static final byte[] alphabet = {
        'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P',
        'Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f',
        'g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v',
        'w','x','y','z','0','1','2','3','4','5','6','7','8','9', '+','/' 
    };
    
    /**
     * Indexed by character code. Entries for characters outside the alphabet, including '=', keep
     * the default zero.
     */
    private static final byte[] decodeTable = new byte[128];
    
    // --- STATIC CONSTRUCTOR --------------------------------------------------------------------------
    
    static {
    	for (int i = 0; i < alphabet.length; i++)
    		decodeTable[alphabet[i]] = (byte) i;
    }
    
    // --- CONSTRUCTORS --------------------------------------------------------------------------------
    
    private Base64() {}

    // --- PUBLIC METHODS ------------------------------------------------------------------------------

    /** 
     * Encodes the specified binary data with the BASE64 algorithm.
     */
    public static byte[] encode(byte[] data) {
    	
    	byte src[] = data;
        // Rounds up to whole groups: 5 bytes give (5+2)/3 = 2 groups, so 8 characters.
        int len = (src.length + 2) / 3 * 4;
        byte[] dst = new byte[len];
        
        int dstIndex = 0;
        int srcIndex = 0;
        
        int n = (src.length + 2) / 3;
        
        for (int i = 0; i < n; i++) {
            int b = 0;
            // Packs up to three bytes into a 24-bit value, with the first byte highest; positions
            // past the end contribute zero bits.
            for (int j = 0; j < 3; j++) 
                b |= (srcIndex < src.length ? src[srcIndex++] & 0xFF : 0) << (2 - j) * 8;
            for (int j = 0; j < 4; j++)
                dst[dstIndex++] = alphabet[b >> (3 - j) * 6 & 0x3F];
        }
        
        // Bytes missing from the last group become '=': 5 bytes leave 5%3=2, so one '='; 4 bytes
        // leave two. These overwrite characters that were computed from zero fill.
        int left = src.length % 3 == 0 ? 0 : 3 - src.length % 3;
        for (int i = 0; i < left; i++) 
            dst[dst.length - (i + 1)] = '=';
            
        return dst;
    }

    /**
     * Decodes the specified BASE64 encoded data.
     */
    public static byte[] decode(byte[] data) {
    	byte src[] = data;
        int equals = 0;
        
        // Counts at most two trailing '=', and only for inputs of at least four characters.
        for (int i = 1; i <= 2 && src.length >= 4; i++) 
            equals += src[src.length - i] == '=' ? 1 : 0;
        
        int n = src.length / 4;
        // Eight characters ending in one '=' give 2*3-1 = 5 bytes.
        byte[] dst = new byte[n * 3 - equals];

        int dstIndex = 0;
        int srcIndex = 0;        
        
        for (int i = 0; i < n; i++) {
            int b = 0;
            for (int j = 0; j < 4; j++) b |= decodeTable[src[srcIndex++]] << (3 - j) * 6;
            for (int j = 0; j < 3; j++) {
                dst[dstIndex++] = (byte) (b >> (2 - j) * 8 & 0xFF);
                // Stops inside the last group so that bytes produced by padding are not written.
                if (dstIndex == dst.length) break;
            }
        }
        return dst;
    }
}
