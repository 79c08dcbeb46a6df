/*
 * Stand-in for the Flurry AppCircle SDK (com.flurry.android, obfuscated name "a_2" = offer
 * image). A plain stand-in written from the app's calls (OffersActivity); not the vendor's code.
 */
package com.flurry.android;

/**
 * The image of an offer, as encoded image bytes.
 */
public final class a_2 {

    private final byte[] data;

    a_2(final byte[] data) {
        this.data = data.clone();
    }

    /**
     * @return the encoded image bytes
     */
    public byte[] a() {
        return data.clone();
    }
}
