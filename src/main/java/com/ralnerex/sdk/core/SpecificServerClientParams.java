/*
 * Wraps another set of client parameters and overrides only the server address, port and
 * load-balance setting, each only when a non-null value was given at construction. Every other
 * name, and any override left null, is answered by the wrapped defaults.
 */
package com.ralnerex.sdk.core;

import com.ralnerex.sdk.RalneRexClientParams;

public class SpecificServerClientParams implements RalneRexClientParams {

    private final String server;
    private final String port;
    private final String disableLoadBalancing;
    private final RalneRexClientParams defaultParams;

    public SpecificServerClientParams(
            final String server,
            final Integer port,
            final Boolean disableLoadBalancing,
            final RalneRexClientParams defaultParams) {
        this.server = server;
        // The port is kept as decimal text so it matches string parameter values; for example,
        // 8080 becomes "8080". A null port means no override.
        this.port = port != null ? "" + port : null;
        // This is the value answered for "ralnerex.server.loadbalance"; BaseCommunicator treats
        // "true" there as local mode.
        this.disableLoadBalancing = disableLoadBalancing != null ? (disableLoadBalancing ? "true" : "false") : null;
        this.defaultParams = defaultParams;
    }

    public String getParameterValue(final String param) {
        if ("ralnerex.server.socketUrl".equals(param) && server != null) {
            return server;
        }
        else if ("ralnerex.server.port".equals(param) && port != null) {
            return port;
        }
        else if ("ralnerex.server.loadbalance".equals(param) && disableLoadBalancing != null) {
            return disableLoadBalancing;
        }
        // Reached for any other name or a null override, so defaultParams must be non-null for
        // these lookups. For example, asking for ralnerex.server.port with port null returns the
        // default's value.
        return defaultParams.getParameterValue(param);
    }
}
