/*
 * Unchecked exception that only carries a caller-supplied detail message, so callers need not
 * declare it.
 */
package com.ralnerex.sdk.domain.account.im;

public class UnsupportedIMTypeException extends RuntimeException{

    private static final long serialVersionUID = 1L;
    
    public UnsupportedIMTypeException(String detailMessage) {
        super(detailMessage);
        
    }

    
    
}
