/*
 * Adapts a JSONArray of strings to a spinner with a blank first entry. The constructor copies the
 * input after an empty string, so input index i appears at position i + 1. Drop-down rows hide the
 * blank entry. isDefaultValue reports true until a drop-down row has been built or
 * defaultValueIsSet has been called.
 */
package com.pridalor.nm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class SpinnerAdapterBlankDefaultJsonArray extends BaseAdapter implements
		SpinnerAdapter {

	private Activity activity;
	private JSONArray array;
	private boolean isDefaultValue;

	public SpinnerAdapterBlankDefaultJsonArray(Activity activityArg,
			JSONArray arrayArg) {
		this.activity = activityArg;
		isDefaultValue = true;
		array = new JSONArray();
		array.put("");
		for (int i = 0; i < arrayArg.length(); i++) {
			String s = null;
			try {
				s = arrayArg.getString(i);
			} catch (JSONException e) {
			}
			// Entries that getString cannot read stay null and are skipped, which moves later
			// entries down one position.
			if (s != null)
				array.put(s);
		}
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			o = array.get(position);
		} catch (JSONException e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// A failed lookup, such as a position past the end, gives id 0; otherwise the id equals
		// the position.
		Object o = null;
		try {
			o = array.get(position);
		} catch (JSONException e) {
		}
		if (o == null)
			return 0;
		else
			return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is not reused.
		TextView v = (TextView) View.inflate(activity,
				android.R.layout.simple_spinner_item, null);
		String s = null;
		try {
			s = array.getString(position);
		} catch (JSONException e) {
		}
		if (s != null)
			v.setText(s);
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v;
		// Position 0 is drawn as an empty View with no text.
		if (position == 0)
			v = new View(activity);
		else {
			v = (CheckedTextView) View.inflate(activity,
					android.R.layout.simple_spinner_dropdown_item, null);
			String s = null;
			try {
				s = array.getString(position);
			} catch (JSONException e) {
			}
			if (s != null)
				((CheckedTextView) v).setText(s);
		}
		isDefaultValue = false;
		return v;
	}

	public boolean isDefaultValue() {
		return isDefaultValue;
	}

	public void defaultValueIsSet() {
		isDefaultValue = false;
	}

}
