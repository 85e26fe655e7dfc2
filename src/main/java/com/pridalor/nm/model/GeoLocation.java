/*
 * The constructor moves dateSinceLastLocation back by Globals.maxDurationSinceLastLocationSec plus
 * one second, so a new instance already starts older than that limit; with 60, it starts 61
 * seconds ago.
 */
package com.pridalor.nm.model;

import android.location.Location;

import java.util.Calendar;

public class GeoLocation {
	public Location location = null;
	public String provider = "";
	public Calendar dateSinceLastLocation = Calendar.getInstance();

	public GeoLocation() {
		location = null;
		provider = "";
		dateSinceLastLocation = Calendar.getInstance();
		dateSinceLastLocation.add(Calendar.SECOND, -(Globals.maxDurationSinceLastLocationSec + 1));
	}
}
