/*
 * Lookup of switch labels by FBConnectDialog.Mode ordinal: EXPIRED_PERMISSIONS maps to 1, PROMO to
 * 2, and every other mode stays 0; a NoSuchFieldError leaves that slot at 0.
 */
package com.ralnerex.android.ui;

final class FBConnectModeSwitchMap {

    // switch case labels indexed by FBConnectDialog.Mode ordinal
    static final int[] MODE_CASES = new int[FBConnectDialog.Mode.values().length];

    static {
        try {
            MODE_CASES[FBConnectDialog.Mode.EXPIRED_PERMISSIONS.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            MODE_CASES[FBConnectDialog.Mode.PROMO.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
    }
}
