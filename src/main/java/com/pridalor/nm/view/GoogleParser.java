package com.pridalor.nm.view;

import com.google.android.maps.GeoPoint;

import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Reads a route from a directions service's JSON reply: the first route's overview polyline
 * (encoded polyline format, 1e-5 degrees) and its copyright text. A failed fetch or an unreadable
 * reply gives an empty route.
 */
public class GoogleParser implements Parser {
	private String mUrl;

	public GoogleParser(String url) {
		mUrl = url;
	}

	@Override
	public Route parse() {
		Route route = new Route();
		try {
			// Only the first route is read. An empty "routes" array or a missing polyline throws,
			// which leaves the route empty.
			JSONObject jsonRoute = new JSONObject(IOUtils.toString(new URL(mUrl), "UTF-8")).getJSONArray("routes").getJSONObject(0);
			route.copyright = jsonRoute.optString("copyrights", "");
			decodePolyline(jsonRoute.getJSONObject("overview_polyline").getString("points"), route);
		} catch (Exception e) {
		}
		return route;
	}

	/**
	 * Each value is a zigzag-encoded delta in 5-bit groups, each char offset by 63; bit 0x20
	 * marks that another group follows. Values alternate latitude, longitude.
	 */
	private static void decodePolyline(String encoded, Route route) {
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int result = 0;
				int shift = 0;
				int b;
				do {
					// A string that ends partway through a value throws here, and the points
					// decoded before it stay in the route.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zigzag decoding: a result of 4 gives 2, and a result of 3 gives ~1, which is -2.
				delta[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// GeoPoint takes microdegrees, so 1e-5 degree units are scaled by 10. For example,
			// 3850000 becomes 38500000, which is 38.5 degrees.
			route.points.add(new GeoPoint(lat * 10, lng * 10));
		}
	}
}
