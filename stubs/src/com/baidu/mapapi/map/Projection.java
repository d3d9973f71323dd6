// Stand-in for the Baidu map SDK's Projection: web mercator, 2^(18-zoom) metres per pixel, map centre at the view centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private static final double R = 6378137.0;
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private static double y(double lat) {
		return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	public Point toScreenLocation(LatLng ll) {
		MapStatus s = map.mapStatus;
		double mpp = Math.pow(2, 18 - s.zoom);
		double dx = R * Math.toRadians(ll.longitude - s.target.longitude) / mpp;
		double dy = (y(ll.latitude) - y(s.target.latitude)) / mpp;
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + dx), (int) Math.round(map.view.getHeight() / 2.0 - dy));
	}
}
