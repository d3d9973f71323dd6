// Stand-in for the Baidu map SDK's Marker: an icon at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	public final LatLng position;
	public final BitmapDescriptor icon;
	public final boolean draggable;

	Marker(MarkerOptions o) {
		position = o.position;
		icon = o.icon;
		draggable = o.draggable;
	}
}
