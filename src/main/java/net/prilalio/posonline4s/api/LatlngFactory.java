/*
 * Converts positions held as GPS lat/lon strings into Baidu map coordinates, writing the results
 * back in place on message, object and playback beans. Each converter first asks isBaiduPos
 * whether the bean's flag marks it as already converted, then parses the strings, runs
 * CoordinateConverter from GPS and stores the new values as strings. isLatlngVisiable projects a
 * point onto a MapView to test whether it falls inside the view.
 */
package net.prilalio.posonline4s.api;

import android.graphics.Point;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;

import net.prilalio.posonline4s.bean.MessageParcelable;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.PlayBackData;
import net.prilalio.posonline4s.common.StringUtils;

public class LatlngFactory {

	/**
	 * Returns null instead of throwing when either string is null or not a number, for example
	 * ("31.2", "abc"), so callers must test the result.
	 */
	public static LatLng CreatefromString(String lat, String lon) {
		LatLng dmLat = null;
		try {
			double dlat = Double.parseDouble(lat);
			double dlon = Double.parseDouble(lon);
			dmLat = new LatLng(dlat, dlon);
		} catch (Exception e) {
		}
		return dmLat;
	}

	/**
	 * Leaves mp unchanged when it is null, already flagged as Baidu, or missing a coordinate; a
	 * non-numeric value also leaves it unchanged because the exception is swallowed.
	 */
	public static void ConvertMessageParcelable(MessageParcelable mp) {
		if (mp == null || isBaiduPos(mp.GpsFlag) || StringUtils.isEmpty(mp.lat)
				|| StringUtils.isEmpty(mp.lon)) {
			return;
		}
		CoordinateConverter converter = new CoordinateConverter();
		LatLng llA = null;
		try {
			llA = new LatLng(Double.parseDouble(mp.lat),
					Double.parseDouble(mp.lon));
			converter.from(CoordType.GPS);
			converter.coord(llA);

			LatLng desLatLng = converter.convert();
			mp.lat = desLatLng.latitude + "";
			mp.lon = desLatLng.longitude + "";
		} catch (NumberFormatException e) {

		}
	}

	public static LatLng CreatefromDouble(double lat, double lon) {
		LatLng dmLat = null;
		try {
			dmLat = new LatLng(lat, lon);
		} catch (Exception e) {
		}
		return dmLat;
	}

	/**
	 * Converts the main position and the mDeLat/mDeLon pair independently, so one pair failing to
	 * parse does not stop the other; the converter is reused, with from and coord set again before
	 * each convert.
	 */
	public static void  ConvertObjectData(ObjectData data) {
		if (data == null || isBaiduPos(data.mGPSFlag)){
			return;
		}

		CoordinateConverter converter = new CoordinateConverter();
		LatLng llA = null;
		llA = CreatefromString(data.mLat, data.mLon);
		if (llA != null) {
			converter.from(CoordType.GPS);
			converter.coord(llA);

			LatLng desLatLng = converter.convert();
			data.mLat = desLatLng.latitude + "";
			data.mLon = desLatLng.longitude + "";
		}
		llA = CreatefromString(data.mDeLat, data.mDeLon);
		if (llA != null) {
			converter.from(CoordType.GPS);
			converter.coord(llA);

			LatLng desLatLng = converter.convert();
			data.mDeLat = desLatLng.latitude + "";
			data.mDeLon = desLatLng.longitude + "";
		}

	}

    /**
     * Unlike the bean converters there is no flag check, so the input is always treated as GPS.
     */
    public static LatLng ConvertFormLatLng(double lat,double lon){
        CoordinateConverter converter = new CoordinateConverter();
        LatLng llA = new LatLng(lat,lon);
        converter.from(CoordType.GPS);
        converter.coord(llA);

        return converter.convert();
    }

	public static void ConvertObjectData(PlayBackData data) {
		if (data == null || isBaiduPos(data.GPSFlag)){
			return;
		}

		CoordinateConverter converter = new CoordinateConverter();
		// An unparsable point leaves the playback record untouched.
		LatLng llA = CreatefromString(data.Lat, data.Lon);
		if (llA == null) {
			return;
		}

		converter.from(CoordType.GPS);
		converter.coord(llA);

		LatLng desLatLng = converter.convert();
		data.Lat = desLatLng.latitude + "";
		data.Lon = desLatLng.longitude + "";

	}

	// 这些定位标志表示坐标已是百度坐标，无需转换
	public static boolean isBaiduPos(String pos) {
		// pos must not be null, since equals is called on it; any other string, including an empty
		// one, counts as needing conversion.
		return pos.equals("331") || pos.equals("333") || pos.equals("335") || pos.equals("337");
	}

	public static boolean isLatlngVisiable(MapView view, LatLng ll) {
		boolean ret = false;
		Point pt = view.getMap().getProjection().toScreenLocation(ll);
		// A point counts as visible only strictly inside the view and below the top 20 pixels, so
		// a point at (0, 50) or (100, 10) is reported as not visible.
		if (pt.x > 0 && pt.y > 20 && pt.x < view.getWidth()
				&& pt.y < view.getHeight()) {
			ret = true;
		}
		return ret;
	}

}
