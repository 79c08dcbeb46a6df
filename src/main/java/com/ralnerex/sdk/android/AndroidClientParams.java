/*
 * Android client configuration that, on construction, calls the inherited setParameter to fill in
 * default values for the server endpoint, the client identity and the stream settings.
 */
package com.ralnerex.sdk.android;

import com.ralnerex.sdk.core.ClientConfiguration;

public class AndroidClientParams extends ClientConfiguration {

    /**
     * Public key names for the two stream settings, used by the constructor below and readable by
     * other code through the same keys.
     */
    public static final String COMPRESSED_STREAM = "ralnerex.compressedStream";
    public static final String E_CAPABILITIES = "ralnerex.server.ecapabilities";

    public AndroidClientParams() {
        super();
        setParameter("ralnerex.server.socketUrl", "a-connector.example");
        setParameter("ralnerex.server.port", "110");

        setParameter("ralnerex.client.version", "ANDROID");
        setParameter("ralnerex.client.deviceName", "android");
        setParameter("ralnerex.client.operatorName", "ralnerex");
        setParameter("ralnerex.client.build", "0");
        setParameter("ralnerex.client.feversion", "0");
        // Comma-separated list with no spaces, one network name per entry.
        setParameter("ralnerex.client.supportednetworks", "AIM,MSN,YAHOO,GTALK,FBCONNECT,MYSPACE,ICQ,HYVES");

        //set the default compressedStream value to true
        setParameter(COMPRESSED_STREAM, "true");

        setParameter(E_CAPABILITIES, "nocompress");
    }
}
