/*
 * Looks up country and state names and abbreviations in a JSON object keyed by country
 * abbreviation. Each value is an object with a Name and, for states, a States array of objects
 * with Name and Abbr. Each method searches linearly, swallows JSONException, and returns an empty
 * string or list when nothing matches.
 */
package com.pridalor.nm.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {

	public static ArrayList<String> getCountryNameStrings(JSONObject countries) {
		ArrayList<String> returnStr = new ArrayList<String>();
		for (@SuppressWarnings("unchecked")
		Iterator<String> keys = countries.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value;
			try {
				value = countries.get(key);
				// The value must be a JSONObject, because the ClassCastException is not caught; a
				// missing Name skips only that country.
				String countryName = (String) ((JSONObject) value).get("Name");
				if (countryName != null)
					returnStr.add(countryName);
			} catch (JSONException e) {
			}
		}
		return returnStr;
	}

	public static String getCountryAbbrFromName(String countryArg,
			JSONObject countries) {
		for (@SuppressWarnings("unchecked")
		Iterator<String> keys = countries.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value;
			try {
				value = countries.get(key);
				String countryName = (String) ((JSONObject) value).get("Name");
				if (countryName == null) {
					continue;
				}
				if (countryName.equals(countryArg)) {
					// Returns the first key whose Name matches in the JSONObject's iteration
					// order, so a duplicate name resolves to whichever entry comes first.
					return key;
				}
			} catch (JSONException e) {
			}
		}
		return "";
	}

	public static String getCountryNameFromAbbr(String countryAbbrArg,
			JSONObject countries) {
		try {
			// An absent key throws here, which gives the empty-string result.
			JSONObject objUS = countries.getJSONObject(countryAbbrArg);
			if (objUS != null) {
				String name = objUS.getString("Name");
				if (name != null)
					return name;
			}
		} catch (JSONException e) {
		}
		return "";
	}

	public static ArrayList<String> getStateNameStrings(String countryAbbrName,
			JSONObject countries) {
		ArrayList<String> returnStr = new ArrayList<String>();
		try {
			JSONObject value = (JSONObject) countries.get(countryAbbrName);
			if (value != null) {
				// A missing States array or a row without a Name ends the loop, and the names
				// collected so far are returned.
				JSONArray states = value.getJSONArray("States");
				for (int i = 0; i < states.length(); i++) {
					JSONObject row = states.getJSONObject(i);
					if (row != null) {
						String name = row
								.getString("Name");
						if (name != null)
							returnStr.add(name);
					}
				}
			}
		} catch (JSONException e) {
		}
		return returnStr;
	}

	public static String getStateNameFromAbbr(String countryAbbrName,
			String stateAbbrName, JSONObject countries) {
		try {
			JSONObject value = (JSONObject) countries.get(countryAbbrName);
			if (value != null) {
				JSONArray states = value.getJSONArray("States");
				for (int i = 0; i < states.length(); i++) {
					JSONObject row = states.getJSONObject(i);
					if (row != null) {
						String abbr = row
								.getString("Abbr");
						// A row that lacks Abbr throws and ends the search with an empty result,
						// even if a later row would match.
						if (abbr != null && abbr.equals(stateAbbrName)) {
							String name = row
									.getString("Name");
							if (name != null)
								return name;
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		return "";
	}

	public static String getStateAbbrFromName(String countryAbbrName,
			String stateName, JSONObject countries) {
		try {
			JSONObject value = (JSONObject) countries.get(countryAbbrName);
			if (value != null) {
				JSONArray states = value.getJSONArray("States");
				for (int i = 0; i < states.length(); i++) {
					JSONObject row = states.getJSONObject(i);
					if (row != null) {
						String name = row
								.getString("Name");
						// Matching is exact and case-sensitive, and the first row with that Name
						// wins.
						if (name != null && name.equals(stateName)) {
							String abbr = row
									.getString("Abbr");
							if (abbr != null)
								return abbr;
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		return "";
	}
}
