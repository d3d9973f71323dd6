// Stand-in for the Baidu map SDK's Circle overlay: centre, radius in metres, colours.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {
	public final LatLng center;
	public final int radius, fillColor;
	public final Stroke stroke;

	Circle(CircleOptions o) {
		center = o.center;
		radius = o.radius;
		fillColor = o.fillColor;
		stroke = o.stroke;
	}
}
