package com.ralnerex.sdk;

/**
 * E-Buddy client parameters that identify specific client.
 *
 */
public interface RalneRexClientParams {
    /**
     * API key parameter key.
     */
    String API_KEY = "ralnerex.client.apiKey";

    /**
     * Client build parameter key.
     */
    String CLIENT_BUILD = "ralnerex.client.build";

    /**
     * Hash of client feature version.
     */
    String CLIENT_FEVERSION = "ralnerex.client.feversion";

    /**
     * Communicator class parameter key.
     */
    String COMM_CLASS = "ralnerex.client.communicatorType";

    /**
     * Communicator version parameter key.
     */
    String COMM_VERSION = "ralnerex.client.version";

    /**
     * Device name parameter key.
     */
    String DEVICE_NAME = "ralnerex.client.deviceName";

    /**
     * Disable loadbalancing parameter key set in case when adapter talks to ralneRex server directly.
     */
    String DISABLE_LOADBALANCE = "ralnerex.server.loadbalance";

    /**
     * HTTP URL parameter key.
     */
    String HTTP_URL = "ralnerex.server.httpUrl";

    /**
     * Operator name parameter key.
     */
    String OPERATOR_NAME = "ralnerex.client.operatorName";

    /**
     * Push timeout in milliseconds to set on the server.
     */
    String PUSH_TIMEOUT = "ralnerex.client.pushTimeout";

    /**
     * Server URL parameter key.
     */
    String SERVER_URL = "ralnerex.server.socketUrl";

    /**
     * Socket port parameter key.
     */
    String SOCKET_PORT = "ralnerex.server.port";

    /**
     * Param indicating that only certain networks are supported.
     */
    String SUPPORTED_NETWORKS = "ralnerex.client.supportednetworks";

    /**
     * Returns parameter value.
     *
     * @param key parameter name
     *
     * @return parameter value for given key
     */
    String getParameterValue(String key);
}
