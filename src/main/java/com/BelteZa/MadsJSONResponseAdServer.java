/*
 * Holds one decoded ad server reply: a status, a type, an ad string and an AdConfig, which Gson
 * fills through the fields or callers set through the setters.
 */
package com.BelteZa;

import com.evvario.mraid.adview.AdServerResponse.AdConfig;

class MadsJSONResponseAdServer {
	String status;
	String type;
	String ad;
	AdConfig config;

	public String getAd() {
		return ad;
	}

	public AdConfig getConfig() {
		return config;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public void setConfig(AdConfig config) {
		this.config = config;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}
}
