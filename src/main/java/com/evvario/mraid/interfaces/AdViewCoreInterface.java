/*
 * Defines the operations an ad view exposes to the rest of the program. These cover showing,
 * hiding, expanding, resizing and closing the view, injecting JavaScript and raising events. It
 * also reports the view's state and on-screen geometry and launches video, audio or map content.
 */
package com.evvario.mraid.interfaces;

import android.content.Context;

import com.evvario.mraid.jsbridge.OrmmaController.Dimensions;
import com.evvario.mraid.jsbridge.OrmmaController.Properties;
import com.evvario.mraid.jsbridge.listeners.AdExpandListener;

public interface AdViewCoreInterface {
	/**
	 * The current state is reported in two forms: getState returns a String, while getViewState
	 * returns one of these four constants.
	 */
	public enum ViewState {
		DEFAULT,
		RESIZED,
		EXPANDED,
		HIDDEN
	}

	// methods
	public void showAdView();
	public void hide();
	public Context getAdContext();
	public void setContext(Context context);
	public void injectJavaScript(final String jscode);
	public boolean getInternalBrowser();
	public void ormmaEvent(final String event, final String args);
	public void expand(Dimensions adSize, String URL, Properties p);
	public void close();
	public String getZone();

	// properties
	public String getState();
	public ViewState getViewState();
	public boolean isExpandInActivity();
	
	public boolean isInterstitial();
	
	// properties raleted with the current position
	public boolean post(java.lang.Runnable action) ;
	/**
	 * As with View, the caller passes an int array of at least two elements, which receives the x
	 * and y position.
	 */
	public void getLocationInWindow(int[] pos) ;
	public int getRight() ;
	public int getLeft();
	public int getBottom() ;
	public int getTop() ;
	public int getHeight();
	public int getWidth();
	public int getVisibility();
	public void resize(int portW, int portH) ;
	
	//action to show external content	
	public void resizeMRaid2(int width, int height, int offsetX, int offsetY, boolean allowOffscreen, 
			String customClosePositition, boolean lockOrientation) ;
	public void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean controls,
			boolean loop, Dimensions dimensions, String startStyle, String stopStyle);
	public void playAudio(String url, boolean autoPlay, boolean controls,
			boolean loop, boolean inline, String startStyle, String stopStyle);
	public void openMap(String url, boolean fullscreenEnabled) ;
	
	public AdExpandListener getAdExpandListener();
}
