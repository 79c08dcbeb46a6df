/*
 * Builds the JSON request body sent to the ad server from a ContentParameters request, and turns
 * the server's JSON reply into a stored MadsJSONResponseAdServer. getJSONParameters nests plain
 * maps (channel, zone, response, ad, device, user, optional custom, adspace, versions), serializes
 * them with Gson and returns them as "json=<object>". parseJSONResponse replaces the stored reply,
 * and the getters read from it, so parseJSONResponse must run before any getter.
 */
package com.BelteZa;

import android.util.Log;

import com.evvario.android.evvarioAPI.Evvario;
import com.evvario.mraid.adview.AdServerResponse.AdConfig;
import com.evvario.mraid.adview.ContentManager.ContentParameters;
import com.evvario.mraid.adview.JSONUtilityInterface;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MadsJSONUtility implements JSONUtilityInterface {
	/**
	 * Null until parseJSONResponse first runs, and each call replaces it; every getter
	 * dereferences it, so calling one earlier throws NullPointerException.
	 */
	private MadsJSONResponseAdServer adserverResponse;

	@Override
	public String getAd() {
		return adserverResponse.getAd();
	}

	@Override
	public AdConfig getConfig() {
		return adserverResponse.getConfig();
	}

	@Override
	public String getJSONParameters(ContentParameters parameters,
			String userAgent, String connection) {
		Map<String, Object> channel = new HashMap<String, Object>();
		// Channel type and id are fixed literals and do not depend on the request.
		channel.put("type", "app");
		channel.put("id", "12345");

		Map<String, String> zone = new HashMap<String, String>();
		zone.put("id", parameters.adserverRequest.getZone());
		zone.put("secret", parameters.adserverRequest.getSecret());

		Map<String, Object> response = new HashMap<String, Object>();
		response.put("type", "json");
		response.put("version", 1);
		response.put("template", "mraid");

		Map<String, Object> ad = new HashMap<String, Object>();
		ad.put("type", "live");
		ad.put("format", parameters.adserverRequest.getAdtype());

		Map<String, Object> screen = new HashMap<String, Object>();
		screen.put("orientation", parameters.adserverRequest.getOrientation());
		// These size values are unboxed through floatValue and intValue, so the matching request
		// getters must not return null or this method throws NullPointerException.
		screen.put("width", new Float(parameters.adserverRequest
				.getScreenwidth().floatValue()));
		screen.put("height", new Float(parameters.adserverRequest
				.getScreenheight().floatValue()));

		Map<String, Object> location = new HashMap<String, Object>();
		location.put("lat", parameters.adserverRequest.getLatitude());
		location.put("long", parameters.adserverRequest.getLongitude());
		location.put("rad", parameters.adserverRequest.getRad());

		Map<String, Object> device = new HashMap<String, Object>();
		device.put("useragent", userAgent);
		device.put("model", parameters.adserverRequest.getDevicemodel());
		// A null connection gets a fixed placeholder text, so the connection key always has a
		// value.
		if (connection != null)
			device.put("connection", connection);
		else
			device.put("connection", "Unknown connection type");
		device.put("screen", screen);
		device.put("location", location);

		Map<String, Object> ids = new HashMap<String, Object>();
		ids.put("openid", parameters.adserverRequest.getOpenUDID());
		if (parameters.adserverRequest.getIdx() != null)
			ids.put("idx", parameters.adserverRequest.getIdx());
		if (parameters.adserverRequest.getIdx2() != null)
			ids.put("idx2", parameters.adserverRequest.getIdx2());

		Map<String, Object> user = new HashMap<String, Object>();
		if (parameters.adserverRequest.getGender() != null)
			user.put("gender", parameters.adserverRequest.getGender());
		if (parameters.adserverRequest.getAge() != null)
			user.put("age", parameters.adserverRequest.getAge());
		// The ids map is stored in user by reference before the following puts, so city, country,
		// income and operator still end up under user.ids in the JSON.
		user.put("ids", ids);
		if (parameters.adserverRequest.getCity() != null)
			ids.put("city", parameters.adserverRequest.getCity());
		if (parameters.adserverRequest.getCountry() != null)
			ids.put("country", parameters.adserverRequest.getCountry());
		if (parameters.adserverRequest.getIncome() != null)
			ids.put("income", parameters.adserverRequest.getIncome());
		if (parameters.adserverRequest.getCarrier() != null)
			ids.put("operator", parameters.adserverRequest.getCarrier());

		Map<String, Object> width = new HashMap<String, Object>();
		width.put("min", new Integer(parameters.adserverRequest.getMinwidth()
				.intValue()));
		width.put("max", new Integer(parameters.adserverRequest.getMaxwidth()
				.intValue()));
		width.put("optional", parameters.adserverRequest.getWidthoptional());

		Map<String, Object> height = new HashMap<String, Object>();
		height.put("min", new Integer(parameters.adserverRequest.getMinheight()
				.intValue()));
		height.put("max", new Integer(parameters.adserverRequest.getMaxheight()
				.intValue()));
		height.put("optional", parameters.adserverRequest.getHeighthoptional());

		Map<String, Object> adspace = new HashMap<String, Object>();
		adspace.put("align", parameters.adserverRequest.getAlign());
		adspace.put("close", parameters.adserverRequest.getClose());
		adspace.put("browser", parameters.adserverRequest.getBrowser());
		adspace.put("width", width);
		adspace.put("height", height);

		Map<String, Object> tags = new HashMap<String, Object>();
		// When a pipe value exists, it is written under the AFP key into the request's own custom
		// parameter table, creating that table if it is null, so the request object is changed as
		// a side effect.
		if (Evvario.getInstance() != null && Evvario.getInstance().getPipe() != null) {
			if (parameters.adserverRequest.getCustomParameters() == null) {
				parameters.adserverRequest
						.setCustomParameters(new Hashtable<String, String>());
			}
			parameters.adserverRequest.getCustomParameters().put("AFP",
					Evvario.getInstance().getPipe());
		}
		if (parameters.adserverRequest.getCustomParameters() != null) {
			Hashtable<String, String> customParameters = parameters.adserverRequest
					.getCustomParameters();
			if (Evvario.getInstance() != null && Evvario.getInstance().getPipe() != null) {
				customParameters.put("AFP", Evvario.getInstance().getPipe());
			}
			// Every custom parameter is copied into tags; the geographic puts below run afterwards
			// and overwrite any custom entry with the same key, e.g. a custom "city" is replaced
			// by getCity() when that is non-null.
			Enumeration<String> e = customParameters.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				tags.put(key, customParameters.get(key));
			}
		}
		if (parameters.adserverRequest.getCountry() != null)
			tags.put("country", parameters.adserverRequest.getCountry());
		if (parameters.adserverRequest.getCity() != null)
			tags.put("city", parameters.adserverRequest.getCity());
		if (parameters.adserverRequest.getArea() != null)
			tags.put("area", parameters.adserverRequest.getArea());
		if (parameters.adserverRequest.getRegion() != null)
			tags.put("region", parameters.adserverRequest.getRegion());
		if (parameters.adserverRequest.getZip() != null)
			tags.put("zip", parameters.adserverRequest.getZip());
		// Stays null, and data gets no custom key, when tags is empty: no custom parameters, no
		// pipe value, and no country, city, area, region or zip.
		Map<String, Object> custom = null;
		if (!tags.isEmpty()) {
			custom = new HashMap<String, Object>();
			custom.put("tags", tags);
		}

		Map<String, Object> versions = new HashMap<String, Object>();
		versions.put("sdk", parameters.adserverRequest.getSDKVersion());
		versions.put("platform", "android");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("channel", channel);
		data.put("zone", zone);
		data.put("response", response);
		data.put("ad", ad);
		data.put("device", device);
		data.put("user", user);
		if (custom != null) {
			data.put("custom", custom);
		}
		data.put("adspace", adspace);
		data.put("versions", versions);

		// Gson writes each nested map as a nested JSON object; if toJson throws, the stack trace
		// is printed, json stays null and the method returns "json=null".
		Gson gson = new Gson();
		String json = null;
		try {
			json = gson.toJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "json=" + json;
	}

	@Override
	public String getStatus() {
		return adserverResponse.getStatus();
	}

	@Override
	public void parseJSONResponse(String content) {
		// Any reply containing the MADSNOAD text anywhere is taken as a no-ad answer without
		// parsing; content must be non-null because contains is called on it.
		if (!content.contains("MADSNOAD")) {
			Gson gson = new Gson();
			try {
				adserverResponse = (MadsJSONResponseAdServer) gson.fromJson(
						content, MadsJSONResponseAdServer.class);
			} catch (JsonSyntaxException e) {
				// A reply that Gson cannot parse is logged with its full content and replaced by a
				// fresh reply whose status is "noad" and whose other fields are null, so getAd and
				// getConfig then return null.
				Log.e("MRAID",
						"ERROR PARSING SERVER RESPONSE: " + content, e);
				adserverResponse = new MadsJSONResponseAdServer();
				adserverResponse.setStatus("noad");
			}
		} else {
			// Same fallback as a parse failure: a fresh reply with status "noad", logged as a
			// warning instead of an error.
			Log.w("MRAID", "Invalid zone configured?: " + content);
			adserverResponse = new MadsJSONResponseAdServer();
			adserverResponse.setStatus("noad");
		}
	}

}
