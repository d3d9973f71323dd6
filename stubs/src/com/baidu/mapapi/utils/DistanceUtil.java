// Stand-in for the Baidu map SDK's DistanceUtil: great-circle metres (haversine, earth radius 6378137 m).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	public static double getDistance(LatLng a, LatLng b) {
		// A point that could not be parsed arrives as null; the caller catches NumberFormatException for it.
		if (a == null || b == null)
			throw new NumberFormatException("no point");
		double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
		double sLat = Math.sin((la2 - la1) / 2), sLon = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
		double h = sLat * sLat + Math.cos(la1) * Math.cos(la2) * sLon * sLon;
		return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
