/*
 * Keeps the current vehicle and own position in static fields, so other classes share one
 * instance: MainActivity sets mObject and CommandReceiver reads it.
 */
package net.prilalio.posonline4s.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import net.prilalio.posonline4s.bean.ObjectData;

/** 位置服务：当前车辆、我的位置，以及调起导航 */
public class LocationServiceActivity extends BaseActivity {
	public static ObjectData mObject;
	public static LatLng mMylocLatLng;

	/** 把从from到to的驾车路线交给导航应用 */
	public static void startNavi(Context context, LatLng from, LatLng to) {
		// Both points are given as latitude,longitude with driving mode. If no installed app
		// handles the baidumap scheme, startActivity throws and a toast is shown instead.
		Uri uri = Uri.parse("baidumap://map/direction?origin=" + from.latitude + "," + from.longitude
				+ "&destination=" + to.latitude + "," + to.longitude + "&mode=driving");
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "未找到导航应用", Toast.LENGTH_SHORT).show();
		}
	}
}
