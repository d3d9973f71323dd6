// Stand-in for the Baidu map SDK's BitmapDescriptor: the drawable resource of an icon.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	/**
	 * Holds only the resource id; Baidu's class keeps a bitmap.
	 */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
