/*
 * Client contract: login returning Attributes, client info, property lookup, leveled logging,
 * event dispatch, login-info storage and a battery-saving flag.
 */
package com.ralnerex.sdk;

public interface Client {

    Attributes login(Translator translator);

    ClientInfo getClientInfo();

    String getProperty(String key);

    void log(int level, String message, Throwable error);

    void dispatch(Event event);

    void setLoginInfo(LoginInfo loginInfo);

    boolean isBatterySaving();

}
