/*
 * When the Facebook account dialog is cancelled, this clears the owner's dialog and fetched
 * account, so attachActivity will not show it again.
 */
package com.ralnerex.android.ui.ads;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final FacebookConnectDialog owner;

	DialogCancelListener(FacebookConnectDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.dialog = null;
		owner.accountInfo = null;
	}
}
