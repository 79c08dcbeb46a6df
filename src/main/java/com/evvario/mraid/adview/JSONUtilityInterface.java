/*
 * Declares how an ad server's JSON response is parsed and its config, ad and status read back.
 */
package com.evvario.mraid.adview;

public interface JSONUtilityInterface {
	public void parseJSONResponse(String response);
	public AdServerResponse.AdConfig getConfig();		
	public String getAd();
	public String getStatus();
	public String getJSONParameters(ContentManager.ContentParameters par, 
								String placementType, 
								String mraid_version);
}
