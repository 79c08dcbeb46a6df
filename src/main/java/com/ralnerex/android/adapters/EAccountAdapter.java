/*
 * Keeps the owner activity's My Info row (display picture, presence icon, custom message, status
 * label and name) in step with the current account. The constructor registers the instance with
 * the account control and the image control, then fills the row once. After that, profile-updated
 * events and loaded images matching the account's display picture both redraw the row on the
 * activity's UI thread. An IllegalStateException from the control singleton is caught, so the row
 * is simply left as it was.
 */
package com.ralnerex.android.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.control.Control;
import com.ralnerex.android.control.ImageControl;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.util.ResourceUtils;

public final class EAccountAdapter implements AccountEventListener, SingleInstanceEventListener,
		ImageControl.ImageLoadedListener {

	/**
	 * Activity whose view hierarchy holds the My Info views and whose UI thread runs each redraw
	 * started by a listener callback.
	 */
	private final Activity ownerActivity;

	public EAccountAdapter(Activity ownerActivity) {
		this.ownerActivity = ownerActivity;
		try {
			AccountControl ac = Control.getInstance().getAccountControl();
			ac.registerListener(this);
			Control.getInstance().getImageControl().addImageLoadedListener(this);
		} catch (IllegalStateException e) {

		}
		// Runs even when registration threw, since updateMyInfoRow catches its own
		// IllegalStateException.
		updateMyInfoRow();
	}

	/*
	 * AccountEventListener interface
	 */
	@Override
	public void stateChanged(AccountEvent event) {
		// Other account event types are ignored; the redraw is posted to the UI thread because it
		// changes views.
		if (event.getType() == AccountEvent.Type.EA_PROFILE_UPDATED) {

			ownerActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateMyInfoRow();
				}
			});
		}
	}

	/**
	 * Update contents of My Info row.
	 */
	private void updateMyInfoRow() {
		try {
			EAccount acc = Control.getInstance().getAccountControl().getEAccount();
			if (acc != null) {
				ImageView imgView = (ImageView) ownerActivity.findViewById(R.id.my_dp);
				imgView.setImageBitmap(Control.getInstance().getImageControl()
						.getImage(acc.getDisplayPictureURL(), true));
				imgView = (ImageView) ownerActivity.findViewById(R.id.my_icon);
				imgView.setImageResource(ResourceUtils.getPresenceIcon(acc.getOnlineStatus()));
				TextView customMsgView = (TextView) ownerActivity.findViewById(R.id.my_custom_message);
				// A null or empty message falls back to the click_cm prompt string.
				if (acc.getCustomMessage() != null && !"".equals(acc.getCustomMessage())) {
					customMsgView.setText(acc.getCustomMessage());
				} else {
					customMsgView.setText(ownerActivity.getString(R.string.click_cm));
				}
				final int statusNameID = ResourceUtils.getStatusName(acc.getOnlineStatus());
				TextView statusView = (TextView) ownerActivity.findViewById(R.id.my_status);
				// A zero id means the status has no name, so the view is hidden instead of showing
				// empty parentheses.
				if (statusNameID != 0) {
					statusView.setText("(" + ownerActivity.getString(statusNameID) + ")");
					statusView.setVisibility(View.VISIBLE);
				} else {
					statusView.setVisibility(View.GONE);
				}
				TextView nameTxtView = (TextView) ownerActivity.findViewById(R.id.my_name);
				String sn = acc.getScreenName();
				// A null or empty screen name falls back to the user value.
				if (sn == null || sn.length() == 0) {
					sn = acc.getUser();
				}
				nameTxtView.setText(sn);
			}
		} catch (IllegalStateException e) {
			// ignored to avoid crashing the app
		}
	}

	@Override
	public void onImageLoaded(final String url) {
		try {
			final EAccount eAccount = Control.getInstance().getAccountControl().getEAccount();
			// Images for other URLs are ignored; only the account's own display picture causes a
			// redraw.
			if (eAccount != null && url.equals(eAccount.getDisplayPictureURL())) {
				ownerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateMyInfoRow();
					}
				});
			}
		} catch (IllegalStateException e) {

		}
	}

	@Override
	public void onImageDownloadFailure(final String url) {

	}
}
