/*
 * Stand-in for the AdMob SDK (com.google.ads, obfuscated name "d" = ad size). A plain stand-in
 * written from the app's calls (AdmobAdsProvider: com.google.ads.d.b); not the vendor's code.
 */
package com.google.ads;

/**
 * An ad size, in density-independent pixels. The app only asks for the banner size {@link #b}.
 */
public final class d {

    /** The standard banner size, 320 x 50. */
    public static final d b = new d(320, 50);

    /** Width in dp. */
    final int width;

    /** Height in dp. */
    final int height;

    private d(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
