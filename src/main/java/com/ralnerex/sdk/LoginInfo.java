package com.ralnerex.sdk;

import java.util.Map;

/**
 * Login outcome: status code, token, user id and raw parameters.
 */
public interface LoginInfo {

    String getParameter(String name);

    Map<String, String> getParameters();

    @SuppressWarnings("UnusedDeclaration")
    long getTimestamp();

    ErrorCode getStatus();

    /**
     * Same as getStatus.
     */
    default ErrorCode getCode() {
        return getStatus();
    }

    String getToken();
    
    String getUserId();
    

}
