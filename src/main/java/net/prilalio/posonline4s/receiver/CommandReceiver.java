/*
 * Carries one setting change from a broadcast to the server for the vehicle in
 * LocationServiceActivity.mObject, and does nothing if none is set. A new thread calls
 * ObjectList.setOrder. Only a "1" Result copies the value into that shared object, and the
 * server's Reason is toasted on the main thread either way. goAsync keeps the broadcast open until
 * finish runs after that toast.
 */
package net.prilalio.posonline4s.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.ui.LocationServiceActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.widget.MyToast;

/** 执行WifiSettingActivity发来的指令：order 21开关，22名称，23密码 */
public class CommandReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final ObjectData object = LocationServiceActivity.mObject;
		if (object == null)
			return;
		final Context appContext = context.getApplicationContext();
		final int order = intent.getIntExtra("order", 0);
		// Any order other than 21 or 22, including the default 0, is sent as CPWD, with the value
		// read from the extra of that name.
		final String pname = order == 21 ? "MIFISWITCH" : order == 22 ? "CNAME" : "CPWD";
		final String pvalue = intent.getStringExtra(pname);
		final PendingResult result = goAsync();
		new Thread() {
			@Override
			public void run() {
				final Bundle b = ObjectList.setOrder(object.mObjectID, pname, pvalue, MainActivity.isUserType);
				if ("1".equals(b.getString("Result"))) {
					if (order == 21)
						object.MIFISWITCH = pvalue;
					else if (order == 22)
						object.CNAME = pvalue;
					else
						object.CPWD = pvalue;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MyToast.getInstance(appContext).toastMsg(b.getString("Reason"));
						result.finish();
					}
				});
			}
		}.start();
	}
}
