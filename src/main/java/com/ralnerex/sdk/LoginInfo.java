package com.ralnerex.sdk;

import java.util.Map;

/**
 * Login outcome: status code, account, network and raw parameters.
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

    String getAccount();
    
    String getNetwork();
    

}
