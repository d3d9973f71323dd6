/*
 * Sets the shared isUserType flag from the stored user type and creates the current vehicle
 * object. The same instance is stored in MainActivity and LocationServiceActivity, so later
 * updates are seen by both. A background thread fills it through UpdatePos.UpdataObjectData and,
 * on success, posts the name to the TextView on the UI thread.
 */
package net.prilalio.posonline4s.ui;

import android.os.Bundle;
import android.widget.TextView;

import net.prilalio.posonline4s.api.UpdatePos;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.pref.UserPref;

/** 主页：登录后读取当前车辆，显示车辆名称 */
public class MainActivity extends BaseActivity {
	public static boolean isUserType;
	public static ObjectData mObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView tv_name = new TextView(this);
		setContentView(tv_name);
		isUserType = "1".equals(UserPref.getInstance().getUserType());
		final ObjectData object = new ObjectData();
		object.mObjectID = UserPref.getInstance().getUserObjectid();
		mObject = object;
		LocationServiceActivity.mObject = object;
		new Thread() {
			@Override
			public void run() {
				if (UpdatePos.UpdataObjectData(object)) {
					tv_name.post(new Runnable() {
						@Override
						public void run() {
							tv_name.setText(object.mObjectName);
						}
					});
				}
			}
		}.start();
	}
}
