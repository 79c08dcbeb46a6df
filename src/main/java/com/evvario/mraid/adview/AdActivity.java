/*
 * Shows an expanded ad full screen by taking the shared expanded frame from AdViewCore, finding
 * the ad inside it by the view ID in the intent and pointing that ad at this activity as its
 * context. The ad's earlier context is remembered and handed back when the activity pauses, and
 * pausing always finishes the activity.
 */
package com.evvario.mraid.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evvario.mraid.interfaces.AdViewCoreInterface;

public class AdActivity extends Activity {

	private AdViewCoreInterface adView;
	private Context oldContext = null;

	private void errorMessage(String msg) {
		Log.e("MRAID", msg);
		Toast.makeText(this, "Failed to expand ad", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		// A null frame means there is nothing to show, so the failure is reported and the activity
		// closes.
		ViewGroup adContainer = AdViewCore.getExpandedFrame();

		if (adContainer == null) {
			errorMessage("Couldn't attach ad parent to expand activity");
			finish();
			return;
		}

		// The ad is looked up inside the frame by the "AdViewID" extra, with 1 used when the extra
		// is absent.
		adView = (AdView) adContainer.findViewById(getIntent().getIntExtra("AdViewID", 1));
		setContentView(adContainer);

		if (adView == null) {
			errorMessage("Couldn't find ad to expand. Did you forget to set a view ID?");
			finish();
		} else {
			// The previous context is kept so onPause can hand it back.
			oldContext = adView.getAdContext();
			adView.setContext(this);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks the ad's script to close before the default key handling runs.
			adView.injectJavaScript("ormma.close();");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null && oldContext != null) {
			adView.setContext(oldContext);
		} else {
			Log.e("MRAID", "Failure in restoring Context");
		}
		this.finish();
	}

}
