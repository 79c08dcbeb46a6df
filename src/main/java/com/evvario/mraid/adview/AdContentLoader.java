package com.evvario.mraid.adview;

import com.evvario.android.evvarioAPI.Evvario;

/**
 * Loads the content of the ad when the ad is downloaded.
 */
class AdContentLoader implements Runnable {
	
	final AdServerResponse.AdConfig config;
	final AdViewCore core;
	final String dataOut;

    /**
     * @param core The AdViewCore for which the content is being loaded
     * @param dataOut The HTML of the ad
     * @param config The configuration of the ad provided by the ad server
     */
    AdContentLoader(AdViewCore core, String dataOut, AdServerResponse.AdConfig config) {
		this.core = core;
		this.dataOut = dataOut;
		this.config = config;
	}
    
	@Override
	final public void run() {
		// Falls back to the MADS ad type when the core has none; the cast assumes core is an
		// AdView.
		String adt = core.getAdtype();
		if (adt == null)
			adt = ((AdView)core).getMadsAdType();

		String adServerUrl;
		// A base URL set on the core takes precedence over the ad server URL for resolving
		// relative links.
		if(core.webViewBaseURL == null)
			adServerUrl = core.getAdserverURL();
		else
			adServerUrl = core.webViewBaseURL;

		// The HTML is loaded before an overlay or interstitial is shown.
		core.view.loadDataWithBaseURL(adServerUrl, dataOut, "text/html", "UTF-8", null);
		if (adt.equalsIgnoreCase("overlay")) 
			core.injectOverlayView();
		else if(adt.equalsIgnoreCase("interstitial"))
			((AdView)core).showInterstitial();

		if (core.adDownload != null)
			core.adDownload.end((AdView)core);
		core.forceLayout();

		// manage the size parameters
		if (config != null && !adt.equalsIgnoreCase("interstitial")) {
			// The config height applies only once the web view is attached; interstitials keep
			// their own size.
			if (core.view.getParent() != null) {
				core.getLayoutParams().height = config.getSize().getHeight().intValue();
			}
		}

		// Count the ad impression
		if (Evvario.getInstance() != null)
			Evvario.getInstance().registerAdView(core.getZone(),core.campaignId);
	}
}
