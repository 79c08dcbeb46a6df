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

    String getToken();
    
    String getUserId();
    

}
