// Stand-in for the Baidu map SDK's BaiduMap: records the map status and the overlays added.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	final MapView view;
	public MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapStatus(MapStatusUpdate u) {
		MapStatus s = u.status;
		mapStatus = new MapStatus(s.target != null ? s.target : mapStatus.target, Float.isNaN(s.zoom) ? mapStatus.zoom : s.zoom);
	}

	// No animation here: the new status applies at once.
	public void animateMapStatus(MapStatusUpdate u) {
		setMapStatus(u);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.create();
		overlays.add(o);
		return o;
	}

	public Projection getProjection() {
		return new Projection(this);
	}
}
