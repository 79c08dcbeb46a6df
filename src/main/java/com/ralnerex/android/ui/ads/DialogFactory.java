package com.ralnerex.android.ui.ads;

import android.app.Activity;
import android.app.Dialog;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.MyInfoDialog;

/**
 * Id 32 is the id passed by MainHelper.showMyInfoDialog().
 */
public final class DialogFactory {


	/**
	 * Creates the dialog for the given id, or returns null for an unknown id.
	 */
	public final Dialog createDialog(int dialogId, Activity activity) {
		final Dialog mDialog;
		switch (dialogId) {

			case 32:
				// The UI control is marked as showing a dialog before the dialog is built. Unknown
				// ids do not set this flag.
				AppControl.getInstance2().getUiControl().setDialogShowing(true);
				mDialog = new MyInfoDialog(activity);
				break;
			default:
				mDialog = null;
		}
		return mDialog;
	}
}
