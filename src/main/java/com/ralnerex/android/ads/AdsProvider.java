/*
 * Groups ad providers by the view type they build and names ad locations.
 */
package com.ralnerex.android.ads;

import android.view.View;

public interface AdsProvider<T extends View> {

    static enum AdsLocation {
        CONTACTS_LIST, CHAT
    }

}
