/*
 * Stand-in for the MRAID ad SDK ("MADS", com.evvario.mraid.adview.AdServerRequestInterface). A
 * plain stand-in written from the in-tree SDK copy's calls (AdServerRequest implements it and
 * calls getAdserverURL()); not the vendor's code.
 */
package com.evvario.mraid.adview;

/**
 * An ad request addressed to an ad server.
 */
public interface AdServerRequestInterface {

    /**
     * @return the ad server's address
     */
    String getAdserverURL();
}
