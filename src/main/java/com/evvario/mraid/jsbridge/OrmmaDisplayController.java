/*
 * Exposes display and media operations to ad JavaScript running in a WebView, turning each bridge
 * call into an operation on the ad view (mOrmmaView) or its hosting Activity. Geometry and state
 * go back to JavaScript as hand-built JSON strings. Orientation preferences set from JavaScript
 * are kept in fields and applied only when expand runs. The default position is captured once and
 * reported later. Orientation listening is reference-counted: the first start registers a
 * configuration broadcast receiver, and the last stop or stopAll unregisters it and resets the
 * shared fields.
 */
package com.evvario.mraid.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.evvario.android.evvarioAPI.Evvario;
import com.evvario.mraid.InternalBrowser;
import com.evvario.mraid.interfaces.AdViewCoreInterface;
import com.evvario.mraid.interfaces.AdViewCoreInterface.ViewState;
import com.evvario.mraid.jsbridge.util.OrmmaConfigurationBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class OrmmaDisplayController extends OrmmaController {
	private static final String LOG_TAG = "OrmmaDisplayController";
	/**
	 * Number of outstanding startOrientationListener calls; the receiver stays registered only
	 * while this is above zero.
	 */
	private int mOrientationListenerCount = 0;
	private OrmmaConfigurationBroadcastReceiver mConfigurationBroadCastReceiver;
	private IntentFilter mConfigurationFilter;
	private WindowManager mWindowManager;

	public OrmmaDisplayController(AdViewCoreInterface adView, Context context) {
		super(adView, context);
		// Both this cast and the cast of the ad context later require an Activity, or they throw
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Used by getScreenSize and getOrientation to read the current display metrics on each
		// call.
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

	}

	// JS bridge API

	/* Public API */

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void close() {
		Log.w("MRAID", "Bridge message: Closing view");
		// The listener is notified before any Activity is finished or the view is closed.
		if (mOrmmaView.getAdExpandListener() != null) {
			mOrmmaView.getAdExpandListener().onClose();
		}

		// An ad expanded into its own Activity is closed by finishing that Activity.
		if (mOrmmaView.getViewState().equals(ViewState.EXPANDED)
				&& mOrmmaView.isExpandInActivity()) {
			Log.w("MRAID", "Finishing off parent activity");

			((Activity) mOrmmaView.getAdContext()).finish();
		}
		if (mOrmmaView.isInterstitial()) {
			Log.w("MRAID", "CLOSE: Finishing off Interstitial parent activity");
			((Activity) mOrmmaView.getAdContext()).finish();
		}

		// Runs in every case, after any finish calls above.
		mOrmmaView.close();
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String dimensions() {

		// Edges are relative to the view's parent, e.g. { "top" :10,"left" :0,"bottom" :60,"right"
		// :320}.
		return "{ \"top\" :" + mOrmmaView.getTop() + ",\"left\" :"
				+ mOrmmaView.getLeft() + ",\"bottom\" :" + mOrmmaView.getBottom()
				+ ",\"right\" :" + mOrmmaView.getRight() + "}";
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void expand(String URL, String properties) {
		if (mOrmmaView.getAdExpandListener() != null) {
			mOrmmaView.getAdExpandListener().onExpand();
		}
		try {

			Dimensions dim = new Dimensions();

			// Malformed properties throw JSONException here, which is reported to JavaScript as
			// "Wrong JSON format".
			JSONObject props = new JSONObject(properties);
			Properties obj = (Properties) getFromJSON(props, Properties.class);
			dim.width = obj.width;
			dim.height = obj.height;
			dim.x = 0;
			dim.y = 0;

			// A negative width or height from JavaScript keeps the view's current size, e.g.
			// height -1 on a 50px-tall view becomes 50.
			if (dim.height < 0) {
				dim.height = mOrmmaView.getHeight();
			}
			if (dim.width < 0) {
				dim.width = mOrmmaView.getWidth();
			}

			int[] location = new int[2];
			mOrmmaView.getLocationInWindow(location);

			if (dim.x < 0) {
				dim.x = location[0];
			}
			// Converts the window y coordinate to content-area coordinates, e.g. window y 300 with
			// content top 75 gives 225.
			if (dim.y < 0) {
				int contentViewTop = ((Activity) mOrmmaView.getAdContext())
						.findViewById(android.R.id.content).getTop();
				dim.y = location[1] - contentViewTop;
			}

			mOrmmaView.expand(dim, URL, obj);
			// With orientation changes disallowed and nothing forced, the screen is locked as it
			// is; otherwise forceOrientation is applied, which is SENSOR by default.
			if (!allowOrientationChange
					&& forceOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
				((Activity) mOrmmaView.getAdContext())
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			else
				((Activity) mOrmmaView.getAdContext())
						.setRequestedOrientation(forceOrientation);
		} catch (NumberFormatException e) {
			Log.e("MRAID JS BRIDGE", "Error on expand NumberFormatException", e);
			mOrmmaView.injectJavaScript("Ormma.fireError(\"expand\",\""
					+ "Wrong number" + "\")");
		} catch (org.json.JSONException e) {
			Log.e("MRAID JS BRIDGE", "Error on expand error in JSON format", e);
			mOrmmaView.injectJavaScript("Ormma.fireError(\"expand\",\""
					+ "Wrong JSON format" + "\")");
		} catch (Exception e) {
			Log.e("MRAID JS BRIDGE", "Error while attempting to expand ad", e);
			mOrmmaView.injectJavaScript("Ormma.fireError(\"expand\",\""
					+ "Internal error" + "\")");
		}
	}

	/**
	 * Orientation preferences written by setOrientationProperties and read when expand runs.
	 */
	private boolean allowOrientationChange = true;
	private int forceOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

	/**
	 * Restores the defaults: rotation allowed, orientation following the sensor.
	 */
	public void setDefaultOrientationProperties() {
		allowOrientationChange = true;
		forceOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String getOrientationProperties() {
		// Maps the stored constant back to MRAID strings; SENSOR and any other value are reported
		// as "none".
		return "{ \"allowOrientationChange\": " + allowOrientationChange
				+ ", \"forceOrientation\": \""
				+ (forceOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait"
						: forceOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape"
								: "none") + "\"}";
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void setOrientationProperties(boolean allowOrientationChange,
			String forceOrientation) {
		this.allowOrientationChange = allowOrientationChange;

		// An unrecognized string leaves the previous forced orientation unchanged; a null string
		// throws NullPointerException.
		if (forceOrientation.equalsIgnoreCase("none")) {
			this.forceOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		} else if (forceOrientation.equalsIgnoreCase("portrait")) {
			this.forceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (forceOrientation.equalsIgnoreCase("landscape")) {
			this.forceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}

	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String getCurrentPosition() {
		// Unlike getDefaultPosition, these values are emitted as quoted strings.
		return "{ \"x\": \"" + mOrmmaView.getLeft() + "\", \"y\": \""
				+ mOrmmaView.getTop() + "\", \"width\": \""
				+ mOrmmaView.getWidth() + "\", \"height\": \""
				+ mOrmmaView.getHeight() + "\" }";

	}

	/**
	 * Stays null until setDefaultPosition first runs.
	 */
	private Dimensions defaultPosition;

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String getDefaultPosition() {
		if (defaultPosition != null) {
			return "{ \"x\": " + defaultPosition.x + ", \"y\": "
					+ defaultPosition.y + ", \"width\": "
					+ defaultPosition.width + ", \"height\": "
					+ defaultPosition.height + "}";

		} else {
			// Before setDefaultPosition has run, JavaScript receives an empty string rather than
			// JSON.
			return "";
		}
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void setDefaultPosition() {
		// Only the first call records a position; later calls keep the original.
		if (defaultPosition == null) {
			defaultPosition = new Dimensions();
			defaultPosition.x = mOrmmaView.getLeft();
			defaultPosition.y = mOrmmaView.getTop();
			defaultPosition.width = mOrmmaView.getWidth();
			defaultPosition.height = mOrmmaView.getHeight();
		}
	}

	public int getStatusBarHeight() {
		// Height of the system status bar, or 0 if the resource is missing.
		int resourceId = mContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		// getIdentifier returns 0 when no such resource exists.
		if (resourceId > 0) {
			statusBarHeight = mContext.getResources().getDimensionPixelSize(
					resourceId);
		}
		return statusBarHeight;
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String getMaxSize() {
		// The maximum size is the full display less the status bar.
		return getScreenSize();
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void getState() {
		// The view's getState runs for its own effects; JavaScript receives no return value.
		mOrmmaView.getState();
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// For example, a 1080x1920 display with a 72px status bar reports height 1848.
		return "{ \"width\": " + width + ", \"height\": "
				+ (height - getStatusBarHeight()) + "}";

	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String getSize() {

		return "{ \"width\": " + mOrmmaView.getWidth() + ", \"height\": "
				+ mOrmmaView.getHeight() + "}";

	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void hide() {
		// Interstitials are dismissed by finishing their Activity rather than hiding the view.
		if (mOrmmaView.isInterstitial()) {
			Log.w("MRAID", "HIDE: Finishing off Interstitial parent activity");
			((Activity) mOrmmaView.getAdContext()).finish();
		} else
			mOrmmaView.hide();
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public boolean getViewable() {
		// Checks only the view's visibility flag, not whether it is on screen.
		return mOrmmaView.getVisibility() == View.VISIBLE;
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public boolean isVisible() {
		return mOrmmaView.getVisibility() == android.view.View.VISIBLE;
	}

	/**
	 * Passes the current orientation to the JS layer.
	 */
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void onOrientationChanged(int orientation) {
		mOrmmaView.injectJavaScript("ormma.gotOrientationChange(" + orientation
				+ ")");
	}

	/**
	 * Returns 90 for landscape, 0 for portrait and -1 for a square display.
	 */
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	 public int getOrientation() {
		
		int screenAngle;
		DisplayMetrics dm = new DisplayMetrics();;
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		int Width = dm.widthPixels;
		int Height = dm.heightPixels;
		
		// Compares raw pixel sizes, e.g. 1920x1080 gives 90 and 1080x1920 gives 0.
		if (Width > Height) {
			screenAngle = 90;
		} else if (Height > Width) {
			screenAngle = 0;
		} else
			screenAngle =( -1);
		return screenAngle;
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void open(final String URL) {

		// The click is recorded before the URL is opened, even if opening later fails.
		if (Evvario.getInstance() != null) {
			Evvario.getInstance().registerAdClick(mOrmmaView.getZone(),
					"campaignID");
		}
		try {
			mOrmmaView.ormmaEvent("open", "url=" + URL);
			// Non-http schemes such as tel: always go to an external handler; "https" also starts
			// with "http", so it can use the internal browser.
			if (!mOrmmaView.getInternalBrowser() || !URL.startsWith("http")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(URL.toString()));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing component and selector leaves the system to pick the handler from the
				// action, category and data.
				intent.setComponent(null);
				intent.setSelector(null);

				mOrmmaView.getAdContext().startActivity(intent);
			} else {
				// Bridge calls arrive on a WebView background thread, so the browser dialog is
				// built on the UI thread via post.
				mOrmmaView.post(new Runnable() {
					public void run() {
						new InternalBrowser(mOrmmaView.getAdContext(), URL)
								.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text is embedded directly in the injected JavaScript string.
			mOrmmaView
					.injectJavaScript("Ormma.fireError(\"open\",\"Cannot open this URL: "
							+ e + "\")");
		}
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void openMap(final String URL, boolean fullscreen) {
		if (Evvario.getInstance() != null) {
			Evvario.getInstance().registerAdClick(mOrmmaView.getZone(),
					"campaignID");
		}
		// The event is sent before the map is opened.
		mOrmmaView.ormmaEvent("openmap", "url=" + URL + ";fullscreen="
				+ String.valueOf(fullscreen));
		String[] values = { "url: " + URL };
		mOrmmaView.openMap(URL, fullscreen);
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void playAudio(final String URL, boolean autoPlay, boolean controls,
			boolean loop, boolean position, String startStyle, String stopStyle) {
		if (Evvario.getInstance() != null) {
			Evvario.getInstance().registerAdClick(mOrmmaView.getZone(),
					"campaignID");
		}
		String[] values = { "url: " + URL, "autoPlay: " + autoPlay,
				"controls: " + controls, "loop: " + loop,
				"position: " + position, "startStyle: " + startStyle,
				"stopStyle: " + stopStyle };
		// An invalid URL is silently ignored; no error reaches JavaScript.
		if (URLUtil.isValidUrl(URL)) {
			mOrmmaView.playAudio(URL, autoPlay, controls, loop, position,
					startStyle, stopStyle);
		}
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void playVideo(String URL, boolean audioMuted, boolean autoPlay,
			boolean controls, boolean loop, int[] rect, String startStyle,
			String stopStyle) {
		if (Evvario.getInstance() != null) {
			Evvario.getInstance().registerAdClick(mOrmmaView.getZone(),
					"campaignID");
		}
		// Playing video is reported to the expand listener as an expansion.
		if (mOrmmaView.getAdExpandListener() != null) {
			mOrmmaView.getAdExpandListener().onExpand();
		}
		// rect must hold at least four elements (x, y, width, height), or this throws
		// ArrayIndexOutOfBoundsException.
		String[] values = { "url: " + URL, "audioMuted: " + audioMuted,
				"autoPlay: " + autoPlay, "controls: " + controls,
				"loop: " + loop, "x: " + rect[0], "y: " + rect[1],
				"width: " + rect[2], "height: " + rect[3],
				"startStyle: " + startStyle, "stopStyle: " + stopStyle };
		Dimensions dim = null;
		// An x of -1 means no placement, so dim stays null and playVideo gets no rectangle.
		if (rect[0] != -1) {
			dim = new Dimensions();
			dim.x = rect[0];
			dim.y = rect[1];
			dim.width = rect[2];
			dim.height = rect[3];
		}
		if (!URLUtil.isValidUrl(URL)) {
			String[] values2 = { "invalid url: " + URL };
		} else {
			mOrmmaView.playVideo(URL, audioMuted, autoPlay, controls, loop, dim,
					startStyle, stopStyle);
			
			Log.e("MRAID", "I GET HERE!!");
		}
	}
	
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void resizeMRaid2(int width, int height, int offsetX, int offsetY,
			boolean allowOffscreen, String customClosePosition){
		String[] values = { "MRaid2 Resizing with [" + width + "x" + height
				+ "] offsetX:" + offsetX + " offsetY: " + offsetY
				+ " allowOffscreen: " + allowOffscreen
				+ " customClosePosition:" + customClosePosition };

		mOrmmaView.resizeMRaid2(width, height, offsetX, offsetY,
				allowOffscreen, customClosePosition, false);
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void resize(int width, int height) {
		String[] values = { "MRaid1 Resizing with [" + width + "x" + height + "]" };

		// Clamp the requested size to the maximum available size
		try {
			// The maximum size is parsed back from getMaxSize's JSON, e.g. a 2000x500 request with
			// a 1080x1848 maximum becomes 1080x500.
			String maxSize = getMaxSize();
			JSONObject props = new JSONObject(maxSize);
			Dimensions obj = (Dimensions) getFromJSON(props, Dimensions.class);
			int maxWidth = obj.width;
			int maxHeight = obj.height;
			width = (width > maxWidth) ? maxWidth : width;
			height = (height > maxHeight) ? maxHeight : height;
		} catch (Exception e) {
			// If parsing fails, the requested size passes through unclamped.
			Log.e("MRAID", "Error while resizing", e);
		}
		mOrmmaView.resize(width, height);
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void startOrientationListener() {
		// A fresh receiver and filter are built when no listener is active or
		// stopAllOrientationListeners has cleared them.
		if (mOrientationListenerCount == 0
				|| mConfigurationBroadCastReceiver == null
				|| mConfigurationFilter == null) {
			mConfigurationBroadCastReceiver = new OrmmaConfigurationBroadcastReceiver(
					this);
			mConfigurationFilter = new IntentFilter();
			mConfigurationFilter
					.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		}
		mOrientationListenerCount++;

		try {
			// Registers only on the change from zero to one listener; if registration throws, the
			// count has still been incremented.
			if (mOrientationListenerCount == 1)
				mOrmmaView.getAdContext().registerReceiver(
						mConfigurationBroadCastReceiver, mConfigurationFilter);
		} catch (Exception e) {
			Log.e("MRAID", "startOrientationListener: " + e.getMessage());
		}
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void stopAllOrientationListeners() {
		try {
			// Unregistering a receiver that is not registered throws; it is logged and the fields
			// below are reset anyway.
			if (mConfigurationBroadCastReceiver != null)
				mOrmmaView.getAdContext().unregisterReceiver(
						mConfigurationBroadCastReceiver);
		} catch (Exception e) {
			Log.e("MRAID", "Error unregistering reciever", e);
		}
		mConfigurationBroadCastReceiver = null;
		mConfigurationFilter = null;
		mOrientationListenerCount = 0;
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void stopOrientationListener() {
		// The guard keeps the count from going negative when stop is called more often than start.
		if (mOrientationListenerCount > 0) {
			mOrientationListenerCount--;
			if (mOrientationListenerCount == 0)
				stopAllOrientationListeners();
		}
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String getPlacementType() {
		// Only these two placement types are reported.
		return mOrmmaView.isInterstitial() ? "interstitial" : "inline";
	}

	/**
	 * Plain Java accessors without the bridge annotation, so they are not exposed to JavaScript.
	 */
	public boolean isAllowOrientationChange() {
		return allowOrientationChange;
	}

	public int getForceOrientation() {
		return forceOrientation;
	}

}
