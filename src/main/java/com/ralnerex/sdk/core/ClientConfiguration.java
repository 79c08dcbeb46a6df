package com.ralnerex.sdk.core;

import com.ralnerex.sdk.RalneRexClientParams;

import java.util.Hashtable;

public class ClientConfiguration implements RalneRexClientParams {

    private Hashtable configuration;

    public ClientConfiguration() {
        this.configuration = new Hashtable();
    }

    /**
     * The table is used as given, not copied; a null table makes every later get or set throw
     * NullPointerException.
     */
    public ClientConfiguration(Hashtable configuration) {
        this.configuration = configuration;
    }

    /**
     * Hashtable rejects a null name or value with NullPointerException.
     */
    public void setParameter(String name, String value) {
        configuration.put(name, value);
    }

    /**
     * Returns the value of the request parameter with the given name,
     * or null if no parameter with that name exists.
     *
     * @param param a String containing the name of the parameter
     *              being requested
     * @return a String containing the single value of the parameter
     */
    public String getParameterValue(final String param) {
        return (String) configuration.get(param);
    }
}
