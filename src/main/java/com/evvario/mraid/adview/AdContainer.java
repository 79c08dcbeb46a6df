/*
 * Lays an ad view and a close-button layer over each other, with the button drawn above the ad. On
 * each changed layout, the button layer is resized to the ad's declared size and given the chosen
 * gravity, so the button sits at a corner or edge of the ad. A follow-up layout is then posted.
 * Position names such as "top-left" set that gravity.
 */
package com.evvario.mraid.adview;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AdContainer extends RelativeLayout {
	
	private AdView adView;
	private RelativeLayout closeButton;
	/**
	 * Top-right stays in effect when the constructor's position string matches no known name.
	 */
	private int closeButtonPosition = Gravity.RIGHT | Gravity.TOP;
	private final Handler mHandler;
	
	public AdContainer (Context context, AdView adView, RelativeLayout closeButton, String position) {
		super(context);
		this.adView = adView;
		this.addView(adView);
		this.closeButton = closeButton;
		// Added after the ad, so it is drawn on top of it.
		this.addView(closeButton);
		this.setMRaidCloseButtonPosition(position);
		mHandler = new Handler();
	}
	
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// Sizing the button layer to the ad means gravity places the button relative to the
			// ad, not the whole container.
			ViewGroup.LayoutParams params = closeButton.getLayoutParams();
			params.width = adView.getLayoutParams().width;
			params.height = adView.getLayoutParams().height;
			closeButton.setLayoutParams(params);
			closeButton.setGravity(closeButtonPosition);
			
			// Request another layout pass once the current one has finished
			mHandler.post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
			
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setMRaidCloseButtonPosition (String position) {
		String msg = "Positioning close button to: " + position;
		// Matching ignores case, so "Bottom-Center" gives CENTER_HORIZONTAL|BOTTOM; an unlisted
		// name keeps the previous gravity.
		if (position.equalsIgnoreCase("top-right")) {
			closeButtonPosition = Gravity.RIGHT | Gravity.TOP;
		} else if (position.equalsIgnoreCase("top-left")) {
			closeButtonPosition = Gravity.LEFT | Gravity.TOP;
		} else if (position.equalsIgnoreCase("bottom-left")) {
			closeButtonPosition = Gravity.LEFT | Gravity.BOTTOM;
		} else if (position.equalsIgnoreCase("bottom-right")) {
			closeButtonPosition = Gravity.RIGHT | Gravity.BOTTOM;
		} else if (position.equalsIgnoreCase("center")) {
			closeButtonPosition = Gravity.CENTER;
		} else if (position.equalsIgnoreCase("bottom-center")) {
			closeButtonPosition = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		} else if (position.equalsIgnoreCase("top-center")) {
			closeButtonPosition = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		}
		// Applied right away as well as on every changed layout.
		closeButton.setGravity(closeButtonPosition);
	}
	
}
