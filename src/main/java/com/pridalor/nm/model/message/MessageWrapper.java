/*
 * Builds the identity header that each message class places under Id, and unwraps server replies.
 * createWithOptions reads app, user and session values from Globals, plus the device's locale
 * language and Build fields, and groups them as App, User and Device. create is the same call with
 * no options. getResponseObj is static and works apart from the header code.
 */
package com.pridalor.nm.model.message;

import android.os.Build;

import com.pridalor.nm.model.Globals;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageWrapper {
	
	
	public JSONObject create() {
		return createWithOptions(null);
	}
	
	public JSONObject createWithOptions(List<String> options) {
		JSONObject idObjs = new JSONObject();
		
		try {			
			JSONObject appObj = new JSONObject();
    		appObj.put("Type", Globals.appType);
    		appObj.put("Version", Globals.appVersion);
    		
    		JSONObject userObj = new JSONObject();
    		userObj.put("Id", Globals.userId);
    		userObj.put("Signature", Globals.userSignature);
    		userObj.put("SessionId", Globals.sessionId);
    		userObj.put("Language", Locale.getDefault().getLanguage());

    	    JSONObject deviceObj = new JSONObject();
    	    deviceObj.put("Type", "Android");
    		String modelStr = Build.MANUFACTURER + " " + Build.MODEL;
    	    deviceObj.put("Model", modelStr);
    	    deviceObj.put("OSVersion", Build.VERSION.RELEASE);    	    

    	    deviceObj.put("Id", Globals.deviceId);
				
			idObjs.put("App", appObj);
			idObjs.put("User", userObj);
			idObjs.put("Device", deviceObj);
			
			// Only a non-null list adds SupportedFeatures, and an empty list still adds an empty
			// array; for example ["AlertShare"] becomes SupportedFeatures: ["AlertShare"].
			if (options != null) {
				JSONArray optionsJSONArray = new JSONArray(options);
				idObjs.put("SupportedFeatures", optionsJSONArray);
			}			
		} catch (JSONException e) {
			// A failed put skips every later group, so callers may get a header that lacks User or
			// Device.
			e.printStackTrace();
		}
		
		return idObjs;
	}	
	
	/**
	 * Falls back to the given object itself when the pridaLorApi/Response path is absent, so
	 * callers always get a non-null object for a non-null input.
	 */
	public static JSONObject getResponseObj(JSONObject obj) {
		JSONObject responseObj = obj;
		try {
			responseObj = responseObj.getJSONObject("pridaLorApi").getJSONObject("Response");
		} catch (JSONException e) {
			// No wrapped response; the object is returned as it is
		}
		return responseObj;
	}
}
