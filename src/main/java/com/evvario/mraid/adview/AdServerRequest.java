/*
 * Holds the query parameters of one ad-server request as strings in a shared map, keyed by the
 * fixed names declared below. Setters check their input and store it as text. Most of them return
 * this so calls can be chained. Getters read the text back and, when a key is absent, return a
 * fixed default, null, or a value taken live from the device. Those device values are the display
 * size, density and orientation, the model, the system user agent and ANDROID_ID. Free-form custom
 * parameters live in a separate table, and the server address comes from getAdserverURL.
 */
package com.evvario.mraid.adview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Concrete subclasses build on the parameters map, and the protected secret and zone keys let them
 * read those two entries directly.
 */
public abstract class AdServerRequest implements AdServerRequestInterface {

	/**
	 * This is the only public key. Its lowercase text "openudid" is a different map key from
	 * "openUDID" below, and getOpenUDID prefers the camel-case entry when both are set.
	 */
	public final static String parameter_openudid = "openudid";

	protected final String parameter_secret = "secret";
	protected final String parameter_zone = "zone";
	private final String parameter_adtype = "adtype";
	private final String parameter_orientation = "orientation";
	private final String parameter_screenwidth = "screenwidth";
	private final String parameter_screenheight = "screenheight";
	private final String parameter_scale = "scale";
	private final String parameter_latitude = "latitude";
	private final String parameter_longitude = "longitude";
	private final String parameter_rad = "rad";
	private final String parameter_useragent = "useragent";
	private final String parameter_devicemodel = "devicemodel";
	private final String parameter_connection = "connection";
	private final String parameter_idx = "idx";
	private final String parameter_idx2 = "idx2";
	private final String parameter_gender = "gender";
	private final String parameter_minwidth = "minwidth";
	private final String parameter_maxwidth = "maxwidth";
	private final String parameter_widthoptional = "widthoptional";
	private final String parameter_minheight = "minheight";
	private final String parameter_maxheight = "maxheight";
	private final String parameter_heightoptional = "heightoptional";
	private final String parameter_align = "align";
	private final String parameter_close = "close";
	private final String parameter_browser = "browser";
	private final String parameter_sdkversion = "sdkversion";
	private final String parameter_age = "age";
	private final String parameter_country = "country";
	private final String parameter_region = "region";
	private final String parameter_city = "city";
	private final String parameter_area = "area";
	private final String parameter_zip = "zip";
	private final String parameter_carrier = "carrier";
	private final String parameter_income = "income";
	private final String parameter_openUDID = "openUDID";

	/**
	 * Kept apart from parameters, so none of the setters' checks apply to it. It stays null until
	 * setCustomParameters is called, and it holds the caller's own table, so later changes by the
	 * caller show through.
	 */
	private Hashtable<String, Object> customParameters;

	private Context appContext;
	/**
	 * sizeX, sizeY and timeout are only given starting values here; no method in this class reads
	 * or writes them.
	 */
	public int sizeX = -1;
	public int sizeY = -1;
	public int timeout = 3000;

	/**
	 * Every value is stored as a String. ConcurrentHashMap throws on a null value, which is why
	 * the setters test for null before calling put.
	 */
	protected Map<String, String> parameters = new ConcurrentHashMap<String, String>();

	/**
	 * The display-based fallbacks cast this context to Activity, so it must be an Activity
	 * whenever orientation, scale, screen size or max size is read unset; any Context serves for
	 * the ANDROID_ID lookup.
	 */
	public AdServerRequest(Context context) {
		appContext = context;
	}

	/**
	 * The default is returned only for a null input. Callers pass text already found in the map,
	 * so stored text that is not a number makes Float.parseFloat throw NumberFormatException.
	 */
	private Float getFloatParameter(String parameter, Float def) {
		if (parameter != null) {
			return Float.parseFloat(parameter);
		} else {
			return def;
		}
	}

	/**
	 * Same rule as getFloatParameter: non-numeric stored text throws NumberFormatException instead
	 * of yielding the default.
	 */
	private Integer getIntParameter(String parameter, Integer def) {
		if (parameter != null) {
			return Integer.parseInt(parameter);
		} else {
			return def;
		}
	}

	/**
	 * Plain lookup with no fallback, as for age, gender, idx, idx2, secret and zone: null until
	 * the matching setter has stored a value.
	 */
	public String getAdtype() {
		String value;
		synchronized (parameters) {
			value = parameters.get(parameter_adtype);
		}
		return value;
	}

	public String getAge() {
		String value;
		synchronized (parameters) {
			value = parameters.get(parameter_age);
		}
		return value;
	}

	/**
	 * Falls back to "center" when no alignment has been set.
	 */
	public String getAlign() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_align) != null) {
				value = parameters.get(parameter_align);
			} else {
				value = "center";
			}
		}
		return value;
	}

	/**
	 * Returns null when unset; carrier, city, country, income, latitude, longitude, rad, region
	 * and zip follow this same shape with no device fallback.
	 */
	public String getArea() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_area) != null) {
				value = parameters.get(parameter_area);
			} else {
				value = null;
			}
		}
		return value;
	}

	/**
	 * Falls back to "app" when unset.
	 */
	public String getBrowser() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_browser) != null) {
				value = parameters.get(parameter_browser);
			} else {
				value = "app";
			}
		}
		return value;
	}

	public String getCarrier() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_carrier) != null) {
				value = parameters.get(parameter_carrier);
			} else {
				value = null;
			}
		}
		return value;
	}

	public String getCity() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_city) != null) {
				value = parameters.get(parameter_city);
			} else {
				value = null;
			}
		}
		return value;
	}

	/**
	 * Falls back to the text "false" when unset.
	 */
	public String getClose() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_close) != null) {
				value = parameters.get(parameter_close);
			} else {
				value = "false";
			}
		}
		return value;
	}

	/**
	 * The fallback is a fixed descriptive sentence, not a detected network type, so callers get
	 * that literal text unless setConnection was used.
	 */
	public String getConnection() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_connection) != null) {
				value = parameters.get(parameter_connection);
			} else {
				value = "connection type not supported yet";
			}
		}
		return value;
	}

	public String getCountry() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_country) != null) {
				value = parameters.get(parameter_country);
			} else {
				value = null;
			}
		}
		return value;
	}

	public Hashtable<String, Object> getCustomParameters() {
		return customParameters;
	}

	/**
	 * Falls back to android.os.Build.MODEL, read on each call and never written into the map.
	 */
	public String getDevicemodel() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_devicemodel) != null) {
				value = parameters.get(parameter_devicemodel);
			} else {
				value = android.os.Build.MODEL;
			}
		}
		return value;
	}

	public String getGender() {
		String value;
		synchronized (parameters) {
			value = parameters.get(parameter_gender);
		}
		return value;
	}

	/**
	 * Falls back to "true", as getWidthoptional does, so size flexibility is on unless a setter
	 * stored "false".
	 */
	public String getHeighthoptional() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_heightoptional) != null) {
				value = parameters.get(parameter_heightoptional);
			} else {
				value = "true";
			}
		}
		return value;
	}

	public String getIdx() {
		String value;
		synchronized (parameters) {
			value = parameters.get(parameter_idx);
		}
		return value;
	}

	public String getIdx2() {
		String value;
		synchronized (parameters) {
			value = parameters.get(parameter_idx2);
		}
		return value;
	}

	public String getIncome() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_income) != null) {
				value = parameters.get(parameter_income);
			} else {
				value = null;
			}
		}
		return value;
	}

	public String getLatitude() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_latitude) != null) {
				value = parameters.get(parameter_latitude);
			} else {
				value = null;
			}
		}
		return value;
	}

	public String getLongitude() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_longitude) != null) {
				value = parameters.get(parameter_longitude);
			} else {
				value = null;
			}
		}
		return value;
	}

	/**
	 * A stored value is parsed back to Integer. Otherwise the current display height in pixels is
	 * used, for example 1920 on a 1080x1920 portrait screen and 1080 after rotating to landscape.
	 */
	public Integer getMaxheight() {
		Integer value;
		synchronized (parameters) {
			String m = parameters.get(parameter_maxheight);
			if (m != null) {
				value = getIntParameter(m, 0);
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) appContext).getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);
				value = new Integer(metrics.heightPixels);
			}
		}
		return value;
	}

	public Integer getMaxwidth() {
		Integer value;
		synchronized (parameters) {
			String m = parameters.get(parameter_maxwidth);
			if (m != null) {
				value = getIntParameter(m, 0);
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) appContext).getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);
				value = new Integer(metrics.widthPixels);
			}
		}
		return value;
	}

	/**
	 * Unset minimums fall back to 1. With nothing set, the request spans 1 pixel up to the full
	 * display in each direction.
	 */
	public Integer getMinheight() {
		Integer value;
		synchronized (parameters) {
			String m = parameters.get(parameter_minheight);
			if (m != null) {
				value = getIntParameter(m, 0);
			} else {
				value = new Integer(1);
			}
		}
		return value;
	}

	public Integer getMinwidth() {
		Integer value;
		synchronized (parameters) {
			String m = parameters.get(parameter_minwidth);
			if (m != null) {
				value = getIntParameter(m, 0);
			} else {
				value = new Integer(1);
			}
		}
		return value;
	}

	/**
	 * Lookup order is the "openUDID" key, then "openudid", then the device ANDROID_ID setting. The
	 * last is fetched on every call and not cached in the map.
	 */
	public String getOpenUDID() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_openUDID) != null) {
				value = parameters.get(parameter_openUDID);
			} else if (parameters.get(parameter_openudid) != null) {
				value = parameters.get(parameter_openudid);
			} else {
				value = android.provider.Settings.Secure.getString(
						appContext.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
		}
		return value;
	}

	/**
	 * When unset, orientation is read from the current resource configuration on each call. Any
	 * value other than portrait or landscape, such as an undefined orientation, maps to "square".
	 */
	public String getOrientation() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_orientation) != null) {
				value = parameters.get(parameter_orientation);
			} else {
				switch (((Activity) appContext).getResources()
						.getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					value = "portrait";
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					value = "landscape";
					break;
				default:
					value = "square";
				}
			}
		}
		return value;
	}

	public String getRad() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_rad) != null) {
				value = parameters.get(parameter_rad);
			} else {
				value = null;
			}
		}
		return value;
	}

	public String getRegion() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_region) != null) {
				value = parameters.get(parameter_region);
			} else {
				value = null;
			}
		}
		return value;
	}

	/**
	 * Falls back to a fixed text rather than a real version number.
	 */
	public String getSDKVersion() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_sdkversion) != null) {
				value = parameters.get(parameter_sdkversion);
			} else {
				value = "SDK version unknown";
			}
		}
		return value;
	}

	/**
	 * A stored scale is parsed as a float. Otherwise the display density is returned, for example
	 * 2.0 on a 320 dpi screen.
	 */
	public Float getScale() {
		Float value;
		synchronized (parameters) {
			String s = parameters.get(parameter_scale);
			if (s != null) {
				value = getFloatParameter(s, new Float(0));
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) appContext).getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);
				value = metrics.density;
			}
		}
		return value;
	}

	/**
	 * Stored text is parsed as a float. Otherwise the pixel height is widened to Float, so 1920
	 * becomes 1920.0; getScreenwidth does the same with the width.
	 */
	public Float getScreenheight() {
		Float value;
		synchronized (parameters) {
			String m = parameters.get(parameter_screenheight);
			if (m != null) {
				value = getFloatParameter(m, new Float(0));
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) appContext).getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);
				value = new Float(metrics.heightPixels);
			}
		}
		return value;
	}

	public Float getScreenwidth() {
		Float value;
		synchronized (parameters) {
			String m = parameters.get(parameter_screenwidth);
			if (m != null) {
				value = getFloatParameter(m, new Float(0));
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) appContext).getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);
				value = new Float(metrics.widthPixels);
			}
		}
		return value;
	}

	public String getSecret() {
		String value;
		synchronized (parameters) {
			value = parameters.get(parameter_secret);
		}
		return value;
	}

	/**
	 * Delegates to getAdserverURL. The lock is taken on the String that call returns, not on
	 * parameters, and the value comes from a second call.
	 */
	public String getUrl() {
		String value;
		synchronized (getAdserverURL()) {
			value = getAdserverURL();
		}
		return value;
	}

	/**
	 * Falls back to the "http.agent" system property, and System.getProperty returns null when
	 * that property is absent.
	 */
	public String getUseragent() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_useragent) != null) {
				value = parameters.get(parameter_useragent);
			} else {
				value = System.getProperty("http.agent");
			}
		}
		return value;
	}

	public String getWidthoptional() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_widthoptional) != null) {
				value = parameters.get(parameter_widthoptional);
			} else {
				value = "true";
			}
		}
		return value;
	}

	public String getZip() {
		String value;
		synchronized (parameters) {
			if (parameters.get(parameter_zip) != null) {
				value = parameters.get(parameter_zip);
			} else {
				value = null;
			}
		}
		return value;
	}

	public String getZone() {
		String value;
		synchronized (parameters) {
			value = parameters.get(parameter_zone);
		}
		return value;
	}

	/**
	 * Unlike most setters here it returns void, so it cannot be chained. A null adtype is logged
	 * and the previous value is kept.
	 */
	public void setAdtype(String adtype) {
		if (adtype != null) {
			synchronized (parameters) {
				parameters.put(parameter_adtype, adtype);
			}
		} else {
			Log.e("MRAID", "adtype=" + adtype + " (valid: adtype != null)");
		}
	}

	/**
	 * Like most string setters in this class, a null argument is dropped without logging and the
	 * earlier value stays in place.
	 */
	public AdServerRequest setAge(String age) {
		if (age != null) {
			synchronized (parameters) {
				parameters.put(parameter_age, age);
			}
		}
		return this;
	}

	public AdServerRequest setAlign(String align) {
		if (align != null) {
			synchronized (parameters) {
				parameters.put(parameter_align, align);
			}
		}
		return this;
	}

	public AdServerRequest setArea(String area) {
		if (area != null) {
			synchronized (parameters) {
				parameters.put(parameter_area, area);
			}
		}
		return this;
	}

	public AdServerRequest setBrowser(String browser) {
		if (browser != null) {
			synchronized (parameters) {
				parameters.put(parameter_browser, browser);
			}
		}
		return this;
	}

	public AdServerRequest setCarrier(String carrier) {
		if (carrier != null) {
			synchronized (parameters) {
				parameters.put(parameter_carrier, carrier);
			}
		}
		return this;
	}

	public AdServerRequest setCity(String city) {
		if (city != null) {
			synchronized (parameters) {
				parameters.put(parameter_city, city);
			}
		}
		return this;
	}

	public AdServerRequest setConnection(String connection) {
		if (connection != null) {
			synchronized (parameters) {
				parameters.put(parameter_connection, connection);
			}
		}
		return this;
	}

	public AdServerRequest setCountry(String country) {
		if (country != null) {
			synchronized (parameters) {
				parameters.put(parameter_country, country);
			}
		}
		return this;
	}

	/**
	 * Replaces the whole table reference, and passing null clears it.
	 */
	public void setCustomParameters(Hashtable<String, Object> customParameters) {
		this.customParameters = customParameters;
	}

	public AdServerRequest setDevicemodel(String devicemodel) {
		if (devicemodel != null) {
			synchronized (parameters) {
				parameters.put(parameter_devicemodel, devicemodel);
			}
		}
		return this;
	}

	public AdServerRequest setGender(String gender) {
		if (gender != null) {
			synchronized (parameters) {
				parameters.put(parameter_gender, gender);
			}
		}
		return this;
	}

	/**
	 * Always stores "true" or "false"; the primitive parameter cannot be null.
	 */
	public AdServerRequest setHeightoptional(boolean heightoptional) {
		synchronized (parameters) {
			parameters.put(parameter_heightoptional,
					String.valueOf(heightoptional));
		}
		return this;
	}

	public AdServerRequest setIdx(String idx) {
		if (idx != null) {
			synchronized (parameters) {
				parameters.put(parameter_idx, idx);
			}
		}
		return this;
	}

	public AdServerRequest setIdx2(String idx2) {
		if (idx2 != null) {
			synchronized (parameters) {
				parameters.put(parameter_idx2, idx2);
			}
		}
		return this;
	}

	public AdServerRequest setIncome(String income) {
		if (income != null) {
			synchronized (parameters) {
				parameters.put(parameter_income, income);
			}
		}
		return this;
	}

	/**
	 * The text must parse to a number from -90 to 90. For example, "45.5" is stored, while "91" or
	 * "abc" is logged and ignored, leaving any earlier latitude unchanged.
	 */
	public AdServerRequest setLatitude(String latitude) {
		if (latitude != null) {
			// The starting value -1000 lies outside every accepted range, so text that fails to
			// parse falls through to the rejection branch.
			double t = -1000;
			try {
				t = Double.parseDouble(latitude);
			} catch (Exception ex) {
				// Parse failures print a stack trace here, whereas setLongitude and setRad ignore
				// the exception silently.
				ex.printStackTrace();
			}
			if ((t >= -90) && (t <= 90)) {
				synchronized (parameters) {
					// Stores the caller's original text, not the parsed double, so "45.50" is kept
					// exactly as written.
					parameters.put(parameter_latitude, latitude);
				}
			} else {
				Log.e("MRAID", "latitude=" + latitude
						+ "  (valid: -90<=double<=90)");
			}
		}
		return this;
	}

	/**
	 * Accepted range is -180 to 180. For example, "-120" is stored, while "200" or unparsable text
	 * is logged and the previous value kept.
	 */
	public AdServerRequest setLongitude(String longitude) {
		if (longitude != null) {
			double t = -1000;
			try {
				t = Double.parseDouble(longitude);
			} catch (Exception ex) {
			}
			if ((t >= -180) && (t <= 180)) {
				synchronized (parameters) {
					parameters.put(parameter_longitude, longitude);
				}
			} else {
				Log.e("MRAID", "longitude=" + longitude
						+ " (valid: -180<=double<=180)");
			}
		}
		return this;
	}

	/**
	 * Null removes the key so getMaxheight returns to the display height. A value of zero or less,
	 * such as 0, is logged and the stored value left as it was. The other three size setters
	 * follow the same rules.
	 */
	public AdServerRequest setMaxheight(Integer maxheight) {
		if (maxheight != null) {
			if (maxheight > 0) {
				synchronized (parameters) {
					parameters.put(parameter_maxheight,
							String.valueOf(maxheight));
				}
			} else {
				Log.e("MRAID", "maxheight=" + maxheight.toString() + " valid>0");
			}
		} else
			parameters.remove(parameter_maxheight);
		return this;
	}

	public AdServerRequest setMaxwidth(Integer maxwidth) {
		if (maxwidth != null) {
			if (maxwidth > 0) {
				synchronized (parameters) {
					parameters.put(parameter_maxwidth, String.valueOf(maxwidth));
				}
			} else {
				Log.e("MRAID", "maxwidth=" + maxwidth.toString() + " valid>0");
			}
		} else
			parameters.remove(parameter_maxwidth);
		return this;
	}

	public AdServerRequest setMinheight(Integer minheight) {
		if (minheight != null) {
			if (minheight > 0) {
				synchronized (parameters) {
					parameters.put(parameter_minheight,
							String.valueOf(minheight));
				}
			} else {
				Log.e("MRAID", "minheight=" + minheight.toString() + " valid>0");
			}
		} else
			parameters.remove(parameter_minheight);
		return this;
	}

	public AdServerRequest setMinwidth(Integer minwidth) {
		if (minwidth != null) {
			if (minwidth > 0) {
				synchronized (parameters) {
					parameters.put(parameter_minwidth, String.valueOf(minwidth));
				}
			} else {
				Log.e("MRAID", "minwidth=" + minwidth.toString() + " valid>0");
			}
		} else
			parameters.remove(parameter_minwidth);
		return this;
	}

	/**
	 * Writes the camel-case key, which getOpenUDID reads before the lowercase one that setOpenudid
	 * writes.
	 */
	public AdServerRequest setOpenUDID(String openUDID) {
		if (openUDID != null) {
			synchronized (parameters) {
				parameters.put(parameter_openUDID, openUDID);
			}
		}
		return this;
	}

	public AdServerRequest setOpenudid(String openudid) {
		if (openudid != null) {
			synchronized (parameters) {
				parameters.put(parameter_openudid, openudid);
			}
		}
		return this;
	}

	/**
	 * Any non-null text is stored as is; it is not checked against "portrait", "landscape" or
	 * "square".
	 */
	public AdServerRequest setOrientation(String orientation) {
		if (orientation != null) {
			synchronized (parameters) {
				parameters.put(parameter_orientation, orientation);
			}
		} else {
			Log.e("MRAID", "orientation=" + orientation
					+ " (valid: orientation != null)");
		}
		return this;
	}

	/**
	 * Uses the same -180 to 180 range and the same parse-failure handling as setLongitude.
	 */
	public AdServerRequest setRad(String rad) {
		if (rad != null) {
			double t = -1000;
			try {
				t = Double.parseDouble(rad);
			} catch (Exception ex) {
			}
			if ((t >= -180) && (t <= 180)) {
				synchronized (parameters) {
					parameters.put(parameter_rad, rad);
				}
			} else {
				Log.e("MRAID", "rad=" + rad + " (valid: -180<=double<=180)");
			}
		}
		return this;
	}

	public AdServerRequest setRegion(String region) {
		if (region != null) {
			synchronized (parameters) {
				parameters.put(parameter_region, region);
			}
		}
		return this;
	}

	public AdServerRequest setSDKVersion(String version) {
		if (version != null) {
			synchronized (parameters) {
				parameters.put(parameter_sdkversion, version);
			}
		}
		return this;
	}

	/**
	 * The text is not checked here, so non-numeric input only fails later, when getScale parses
	 * it. A null is logged under the tag "ERROR" instead of "MRAID".
	 */
	public AdServerRequest setScale(String scale) {
		if (scale != null) {
			synchronized (parameters) {
				parameters.put(parameter_scale, scale);
			}
		} else {
			Log.e("ERROR", "scale=" + scale + " (valid: scale != null)");
		}
		return this;
	}

	/**
	 * Stored unchecked as text and parsed as a float by getScreenheight; setScreenwidth works the
	 * same way for the width.
	 */
	public AdServerRequest setScreenheight(String screenheight) {
		if (screenheight != null) {
			synchronized (parameters) {
				parameters.put(parameter_screenheight, screenheight);
			}
		} else {
			Log.e("MRAID", "screenheight=" + screenheight
					+ " (valid: screenheight != null)");
		}
		return this;
	}

	public AdServerRequest setScreenwidth(String screenwidth) {
		if (screenwidth != null) {
			synchronized (parameters) {
				parameters.put(parameter_screenwidth, screenwidth);
			}
		} else {
			Log.e("MRAID", "screenwidth=" + screenwidth
					+ " (valid: screenwidth != null)");
		}
		return this;
	}

	public AdServerRequest setSecret(String secret) {
		if (secret != null) {
			synchronized (parameters) {
				parameters.put(parameter_secret, secret);
			}
		} else {
			Log.e("MRAID", "secret=" + secret + " (valid: secret != null)");
		}
		return this;
	}

	public AdServerRequest setUseragent(String useragent) {
		if (useragent != null) {
			synchronized (parameters) {
				parameters.put(parameter_useragent, useragent);
			}
		}
		return this;
	}

	/**
	 * The boxed argument passes through String.valueOf(Object), so null is stored as the text
	 * "null" and getWidthoptional returns that text.
	 */
	public AdServerRequest setWidthoptional(Boolean widthoptional) {
		synchronized (parameters) {
			parameters.put(parameter_widthoptional,
					String.valueOf(widthoptional));
		}
		return this;
	}

	public AdServerRequest setZip(String zip) {
		if (zip != null) {
			synchronized (parameters) {
				parameters.put(parameter_zip, zip);
			}
		}
		return this;
	}

	/**
	 * A null zone is logged and ignored, leaving any earlier zone in place.
	 */
	public AdServerRequest setZone(String zone) {
		if (zone != null) {
			synchronized (parameters) {
				parameters.put(parameter_zone, zone);
			}
		} else {
			Log.e("MRAID", "zone=" + zone + " (valid: zone != null)");
		}
		return this;
	}
}
