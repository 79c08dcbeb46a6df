package com.ralnerex.android.attachment;

/** 
 * Base64 Utility
 */
public class Base64Util {

    
    /** 
     * Private constructor, ensuring the class cannot be instantiated.
     */
    private Base64Util() {
    };

}
