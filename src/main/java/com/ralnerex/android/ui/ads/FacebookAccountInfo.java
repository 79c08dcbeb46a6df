/*
 * Holds the chat JID, decoded access token and display name of a fetched Facebook account.
 */
package com.ralnerex.android.ui.ads;

final class FacebookAccountInfo {
    public String jid;
    public String accessToken;
    public String displayName;

    FacebookAccountInfo() {
    }
}
