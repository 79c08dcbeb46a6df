/*
 * Holds the Android client's default settings, each stored as a string parameter through
 * ParametersImpl in the constructor: socket server host and port, client version, device, operator
 * and build fields, the comma-separated list of supported networks, and two compression-related
 * flags.
 */
package com.ralnerex.sdk.android;

import com.ralnerex.sdk.model.ParametersImpl;

public final class AndroidConfig extends ParametersImpl {

    public AndroidConfig() {
        setParameter("ralnerex.server.socketUrl", "a-connector.messenger.example");
        setParameter("ralnerex.server.port", "110");
        setParameter("ralnerex.client.version", "ANDROID");
        setParameter("ralnerex.client.deviceName", "android");
        setParameter("ralnerex.client.operatorName", "examplecorp");
        setParameter("ralnerex.client.build", "0");
        setParameter("ralnerex.client.feversion", "0");
        setParameter("ralnerex.client.supportednetworks",
                     "AIM,MSN,YAHOO,GTALK,FBCONNECT,MYSPACE,ICQ,HYVES,XMSA");

        setParameter("ralnerex.compressedStream", "true");
        setParameter("ralnerex.server.ecapabilities", "nocompress");
    }
}
