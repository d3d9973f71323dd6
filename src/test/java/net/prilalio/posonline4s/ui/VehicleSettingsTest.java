/*
 * Robolectric tests for the vehicle settings screens, run against the backend reached through
 * ObjectList. login stores a user in UserPref, starts MainActivity and returns the current vehicle
 * as the static MainActivity.mObject; the screens under test read that same object, so tests
 * change its fields to steer them. server() fetches a fresh copy of the backend's order state,
 * which lets each test compare the app's copy with what was actually stored. toast and confirm
 * wait for and clear one message or dialog at a time, so repeated identical messages are told
 * apart. login, server, with, toast and click are package-visible, and VehicleInfoTest reuses
 * login.
 */
package net.prilalio.posonline4s.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;

import java.util.stream.Stream;

import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Vehicle settings after a login: current vehicle, alarm switches, fuel cut-off, notifications, guardian numbers, Mi-Fi. */
public class VehicleSettingsTest extends AppTestBase {

	/**
	 * Writes the credentials, object id, user id and user type in one committed transaction before
	 * MainActivity is built, so the activity finds a logged-in user. The first child of the
	 * content root shows the vehicle name, and waiting for it ensures MainActivity.mObject has
	 * been filled before it is returned; callers then change that shared object directly.
	 */
	static ObjectData login() {
		UserPref.getInstance().beginTransaction().setUserNameAndPassword("UserName=13800000001&Pwd=e10adc3949ba59abbe56e057f20f883e")
				.setUserObjectid("123").setUserId("1001").setUserType("1").commit();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView name = (TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> name.getText().toString().equals("演示车辆"));
		return MainActivity.mObject;
	}

	/**
	 * A new ObjectData with only the id 123 is filled by getOrderStatus, so its fields reflect the
	 * backend and not the app's copy of the vehicle.
	 */
	static ObjectData server() {
		ObjectData s = new ObjectData();
		s.mObjectID = "123";
		ObjectList.getOrderStatus("1", s);
		return s;
	}

	/**
	 * The ObjectInfo sent as "mObjectInfo" has only the object id set.
	 */
	static Intent with(Class<?> c, String objectId) {
		ObjectInfo info = new ObjectInfo();
		info.setObjectid(objectId);
		return new Intent(PosOnlineApp.pThis, c).putExtra("mObjectInfo", info);
	}

	/**
	 * Resetting after a match means two equal toasts in a row need two separate showings; without
	 * it the second wait would pass on the first toast.
	 */
	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits until all twelve order fields of o are non-empty, meaning the screen's initial load
	 * has filled them. A field that is still null makes String::isEmpty throw inside the
	 * predicate, so every field must at least hold a value.
	 */
	private static ActivityController<AdvancedSettingsActivity> advanced(ObjectData o) {
		ActivityController<AdvancedSettingsActivity> c = Robolectric.buildActivity(AdvancedSettingsActivity.class, with(AdvancedSettingsActivity.class, "123")).setup();
		waitFor(() -> Stream.of(o.BB, o.ACC, o.dh, o.tc, o.as, o.DD, o.Num, o.CNAME, o.CPWD, o.DDYEX, o.DDEX, o.VIBCEX).noneMatch(String::isEmpty));
		return c;
	}

	/**
	 * After checking the latest AlertDialog's message and pressing OK, idling the main looper runs
	 * the work posted by the click, such as the next dialog or request, before the caller checks
	 * anything.
	 */
	private static void confirm(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Job 1: after login the current vehicle is one object in both screens, and the user type is read.
	@Test
	public void loginLoadsCurrentVehicle() {
		// Clearing the static flag first proves that this login is what sets it.
		MainActivity.isUserType = false;
		ObjectData o = login();
		assertSame(o, LocationServiceActivity.mObject);
		assertEquals("粤B12345", o.mObjectCode);
		assertEquals("14500000123", o.SIM);
		assertTrue(MainActivity.isUserType);
	}

	// Job 2: a switch sends the flipped value and redraws rows, headers and dividers; a failure restores it.
	@Test
	public void alarmSwitchSetsOrderAndRedraws() {
		ObjectData o = login();
		AdvancedSettingsActivity a = advanced(o).get();
		// These changes are local only; the redraw after the click uses them and hides the rows
		// the GONE loop checks, while the backend keeps its own values.
		o.dh = "-1";
		o.as = "-1";
		o.BB = "-1";
		o.ACC = "-1";
		// The tow switch sends its flipped value, and both the app's copy and the backend end at
		// "1".
		click(a, R.id.cb_tcbjkg);
		toast("设置成功");
		assertEquals("1", o.tc);
		assertEquals("1", server().tc);
		assertTrue(((CheckBox) a.findViewById(R.id.cb_tcbjkg)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_ddbjkg)).isChecked());
		for (int id : new int[] { R.id.rl_bjdhtzkg, R.id.view1, R.id.rl_asbjkg, R.id.ll_ycdyd, R.id.ll_hfyl, R.id.ll_accxhl, R.id.tv_ycdyandacc })
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view2).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_ddbjkg).getVisibility());
		// Pointing the shared object at the unknown vehicle 999 makes the next order fail. The
		// refusal toast appears, the switch is put back to checked and o.DD keeps "1".
		o.mObjectID = "999";
		click(a, R.id.cb_ddbjkg);
		toast("车辆不存在");
		assertTrue(((CheckBox) a.findViewById(R.id.cb_ddbjkg)).isChecked());
		assertEquals("1", o.DD);
	}

	// Fuel cut-off: moving only warns; under 10 km/h it asks again naming the car and sends BB 1; restore and ACC flip.
	@Test
	public void fuelCutOffRestoreAndAcc() {
		ObjectData o = login();
		AdvancedSettingsActivity a = advanced(o).get();
		// At the loaded speed the row only warns: both confirmations pass, but the backend's BB
		// stays "0".
		click(a, R.id.ll_ycdyd);
		confirm(a.getString(R.string.cutoff_oil_warning_1));
		confirm(a.getString(R.string.cutoff_oil_warning_2));
		assertEquals("0", server().BB);
		// Below 10 km/h, for example 5, the second confirmation names the vehicle loaded at login,
		// and accepting it stores BB "1" in both copies.
		o.mSpeed = "5";
		click(a, R.id.ll_ycdyd);
		confirm(a.getString(R.string.cutoff_oil_warning_1));
		confirm("确定对车辆演示车辆断油断电吗？");
		toast("设置成功");
		assertEquals("1", server().BB);
		assertEquals("1", o.BB);
		// Restoring fuel sends BB back to "0"; the ACC row then flips ACC to "0" and relabels the
		// ACC status as not connected.
		click(a, R.id.ll_hfyl);
		toast("设置成功");
		assertEquals("0", server().BB);
		click(a, R.id.ll_accxhl);
		toast("设置成功");
		assertEquals("0", server().ACC);
		assertEquals("未接", ((TextView) a.findViewById(R.id.tv_accstatus)).getText().toString());
	}

	// No vehicle loaded: the cut-off, restore-fuel and ACC rows, the alarm switches and the notification screen only say so.
	@Test
	public void noVehicleShowsToast() {
		// No login has run in this test, so the screen has no current vehicle.
		AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class, with(AdvancedSettingsActivity.class, "123")).setup().get();
		for (int id : new int[] { R.id.ll_ycdyd, R.id.ll_hfyl, R.id.ll_accxhl, R.id.cb_dianhuakaiguan, R.id.cb_tcbjkg, R.id.cb_asbjkg, R.id.cb_ddbjkg }) {
			click(a, id);
			toast(a.getString(R.string.can_not_get_target_pos));
		}
		// The notification row still starts NotificationSettingActivity; that screen shows the
		// same toast and finishes at once.
		click(a, R.id.rl_bcbj);
		Activity n = Robolectric.buildActivity(NotificationSettingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		toast(a.getString(R.string.can_not_get_target_pos));
		assertTrue(n.isFinishing());
	}

	// Opening draws the backend's orders; the rows open the guardian-number and notification screens; each resume redraws.
	@Test
	public void rowsOpenScreensAndResumeRefreshes() {
		ObjectData o = login();
		// Orders are set on the backend before the screen opens, so its first load draws them: tow
		// on checks the switch, and DD set to -1 hides the low-power row.
		ObjectList.setOrder("123", "TC", "1", true);
		ObjectList.setOrder("123", "DD", "-1", true);
		ActivityController<AdvancedSettingsActivity> c = advanced(o);
		AdvancedSettingsActivity a = c.get();
		CheckBox tow = a.findViewById(R.id.cb_tcbjkg);
		waitFor(tow::isChecked);
		assertEquals(View.GONE, a.findViewById(R.id.rl_ddbjkg).getVisibility());
		assertEquals("已接", ((TextView) a.findViewById(R.id.tv_accstatus)).getText().toString());
		// Both the row and its container open the guardian-number screen for object 123.
		for (int id : new int[] { R.id.ll_hmgl, R.id.rl_hmgl }) {
			click(a, id);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(PhoneNumManageActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("123", ((ObjectInfo) i.getSerializableExtra("mObjectInfo")).getObjectid());
		}
		// Each row passes its title and the order key it edits as "title" and "type"; rows[k] and
		// ids[k] go together.
		String[][] rows = { { "拔出报警通知", "DDEx" }, { "低电报警通知", "DDYEx" }, { "震动报警通知", "vibcEx" } };
		int[] ids = { R.id.rl_bcbj, R.id.rl_ddbj, R.id.rl_zdbj };
		for (int k = 0; k < 3; k++) {
			click(a, ids[k]);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(NotificationSettingActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(rows[k][0], i.getStringExtra("title"));
			assertEquals(rows[k][1], i.getStringExtra("type"));
			assertNotNull(i.getSerializableExtra("mObjectInfo"));
		}
		// Changing TC on the backend and then pausing and resuming shows that each resume reloads
		// the orders and redraws the switch.
		ObjectList.setOrder("123", "TC", "0", true);
		c.pause().resume();
		waitFor(() -> !tow.isChecked());
	}

	// Job 3: the stored "open,way" is shown; OK sends the choice and closes; a refusal shows the reason.
	@Test
	public void notificationSetting() {
		// Refreshes the shared vehicle from the backend so the screen reads the stored DDYEX
		// value.
		ObjectList.getOrderStatus("1", login());
		Intent in = with(NotificationSettingActivity.class, "123").putExtra("title", "低电报警通知").putExtra("type", "DDYEx");
		NotificationSettingActivity a = Robolectric.buildActivity(NotificationSettingActivity.class, in).setup().get();
		assertEquals("低电报警通知", ((TextView) a.getActionBar().getCustomView().findViewById(R.id.ab_title)).getText().toString());
		assertTrue(((RadioButton) a.findViewById(R.id.rb_open)).isChecked());
		assertTrue(((RadioButton) a.findViewById(R.id.rb_platform)).isChecked());
		// Closed plus platform message is stored as "0,1": the first part is the on/off choice and
		// the second the delivery way, as the backend copy shows.
		click(a, R.id.rb_close);
		click(a, R.id.rb_platform_message);
		click(a, R.id.btn_ok);
		toast("设置成功");
		assertTrue(a.isFinishing());
		assertEquals("0,1", server().DDYEX);
		in = with(NotificationSettingActivity.class, "999").putExtra("title", "t").putExtra("type", "vibcEx");
		a = Robolectric.buildActivity(NotificationSettingActivity.class, in).setup().get();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_platform_message)).isChecked());
		click(a, R.id.btn_ok);
		toast("车辆不存在");
		assertFalse(a.isFinishing());
	}

	// Job 4: numbers come from Num; the first is checked; success stores Num and SIM and returns RESULT_OK for "yjsf".
	@Test
	public void guardianNumbers() {
		ObjectData o = login();
		// Loads Num from the backend into the shared object; the screen shows its first number in
		// the first field and leaves the second empty.
		ObjectList.getOrderStatus("1", o);
		Intent in = with(PhoneNumManageActivity.class, "123").putExtra("yjsf", true);
		PhoneNumManageActivity a = Robolectric.buildActivity(PhoneNumManageActivity.class, in).setup().get();
		TextView n1 = a.findViewById(R.id.et_phonenumber1), n2 = a.findViewById(R.id.et_phonenumber2);
		assertEquals("13800000002", n1.getText().toString());
		assertEquals("", n2.getText().toString());
		// The submit button is the fourth child of the first number field's parent, so this lookup
		// follows that layout.
		View submit = ((ViewGroup) n1.getParent()).getChildAt(3);
		n1.setText("");
		submit.performClick();
		toast("监护人号码不能为空");
		// A number shorter than 11 digits is refused with its own toast.
		n1.setText("1390000");
		submit.performClick();
		toast("请输入11位手机号码");
		// On success Num is stored as the numbers wrapped in commas, ",first,second,", and SIM is
		// set to the first number, in the app's copy and on the backend.
		n1.setText("13900000009");
		n2.setText("13700000007");
		submit.performClick();
		toast("设置成功");
		assertEquals(",13900000009,13700000007,", o.Num);
		assertEquals("13900000009", o.SIM);
		assertEquals(",13900000009,13700000007,", server().Num);
		assertEquals("13900000009", server().SIM);
		// RESULT_OK is returned because the intent carries "yjsf" set to true.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	// Job 5: Mi-Fi switch, name and password go out by broadcast to CommandReceiver; empty entries are refused.
	@Test
	public void wifiSetting() {
		ObjectData o = login();
		ObjectList.getOrderStatus("1", o);
		// Built without an intent, the screen reads the Mi-Fi name, password and switch from the
		// shared vehicle loaded at login.
		WifiSettingActivity a = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
		SwitchButton sb = a.findViewById(R.id.sb_wifi_setting_turn_on);
		assertEquals("MiFi-123", ((TextView) a.findViewById(R.id.tv_wifi_setting_name)).getText().toString());
		assertEquals("12345678", ((TextView) a.findViewById(R.id.tv_wifi_setting_passwd)).getText().toString());
		assertTrue(sb.isSwitchOn());
		// Tapping the switch row while it is on turns it off and sends MIFISWITCH "0".
		click(a, R.id.rl_wifi_setting_turn_on);
		toast("设置成功");
		assertEquals("0", o.MIFISWITCH);
		assertEquals("0", server().MIFISWITCH);
		click(a, R.id.rl_wifi_setting_name);
		Dialog d = ShadowDialog.getLatestDialog();
		TextView et = d.findViewById(R.id.et_input);
		assertEquals("MiFi-123", et.getText().toString());
		et.setText("");
		// An empty name is refused and the dialog stays open for correction.
		d.findViewById(android.R.id.button1).performClick();
		toast("Wifi名称不能为空!");
		assertTrue(d.isShowing());
		// With the name entry left empty, switching Mi-Fi back on is refused and the switch stays
		// off.
		click(a, R.id.rl_wifi_setting_turn_on);
		toast("Wifi名称和密码不能为空!");
		assertFalse(sb.isSwitchOn());
		// The still-open name dialog accepts a non-empty name, closes and stores CNAME.
		et.setText("CarWifi");
		d.findViewById(android.R.id.button1).performClick();
		assertFalse(d.isShowing());
		toast("设置成功");
		assertEquals("CarWifi", o.CNAME);
		// The password row reuses the same dialog and input view, so d and et are not looked up
		// again.
		click(a, R.id.rl_wifi_setting_passwd);
		et.setText("");
		d.findViewById(android.R.id.button1).performClick();
		toast("Wifi密码不能为空!");
		assertTrue(d.isShowing());
		et.setText("87654321");
		d.findViewById(android.R.id.button1).performClick();
		toast("设置成功");
		assertEquals("87654321", o.CPWD);
		ObjectData s = server();
		assertEquals("CarWifi", s.CNAME);
		assertEquals("87654321", s.CPWD);
	}
}
