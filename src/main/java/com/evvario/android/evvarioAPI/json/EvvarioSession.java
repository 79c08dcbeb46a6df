/*
 * Holds session data as public fields, with nested holders for auth, device details and pipe
 * values; Auth and Additional are created eagerly, and Additional reads device facts from
 * android.os.Build.
 */
package com.evvario.android.evvarioAPI.json;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EvvarioSession {
	/**
	 * Starts as an empty map, so callers can add event lists without a null check.
	 */
	public HashMap<String,ArrayList<EvvarioEvent>> e = new HashMap<String, ArrayList<EvvarioEvent>>() ;
	public ArrayList<String> update;
	public List<String> s;
	public List<String> p;
	public Pipe pipe;
	public String pipeId;
	public Auth auth = new Auth();
	public Additional additional = new Additional(); 

	public static class Additional {
		public String openudid;
		public int app_version;
		/**
		 * These Build and Locale values are read once, when an Additional is constructed.
		 */
		public String device_build = Build.DISPLAY;
		public String device_type = Build.HARDWARE;
		public String device_model= Build.MODEL;
		public String device_serial = "";
		public String android_version = Build.VERSION.RELEASE;
		public String device_brand = Build.BRAND;
		public String device_language = Locale.getDefault().getLanguage();
		public String mobile_network_id;
		public String country_code;
		public String bundle_indentifier = "";
		public String evvario_sdk_version = "1.1";
		
		public Additional(String openUDID)
		{
			this.openudid = openUDID;
			// Build.SERIAL exists only from API level 9; on older devices device_serial stays the
			// empty string.
			if(Build.VERSION.SDK_INT>=9)
				this.device_serial = android.os.Build.SERIAL;		
		}
		public Additional()
		{
			if(Build.VERSION.SDK_INT>=9)
				this.device_serial = android.os.Build.SERIAL;				
		}
	}

	public static class Auth {
		public String token;
	}

	public static class Pipe {
		/**
		 * Created eagerly, so a new Pipe never has a null v1.
		 */
		public VOne v1  = new VOne();

		public static class VOne {
			public String b;
			public String i;

		}
	}
}
