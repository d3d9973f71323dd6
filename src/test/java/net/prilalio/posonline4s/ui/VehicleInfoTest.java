/*
 * Robolectric tests for the annual-inspection reminder screen and the vehicle-condition screen,
 * run against the backend that Network and ObjectList reach. Small helpers do the repeated work:
 * they build each activity with the intent extras it reads (inspect, condition), read view text,
 * and read the backend's stored next-inspection date back through a raw request (serverDate).
 * Another helper pulls a gauge's target angle out of its running animation by reflection
 * (pointer). Most tests first call VehicleSettingsTest.login so the app holds a logged-in user and
 * a current vehicle; yearInspectChecks does not. Asynchronous results are awaited with waitFor
 * from AppTestBase, and toasts are read through ShadowToast.
 */
package net.prilalio.posonline4s.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.bean.VOC;
import net.prilalio.posonline4s.pref.ThemePref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Annual inspection reminder and vehicle condition, after a login. */
public class VehicleInfoTest extends AppTestBase {

	/**
	 * Passes the object id and the current due date as the "mObjectId" and "mNextInspectDate"
	 * extras, then runs the activity through setup so its views exist and are resumed before the
	 * test touches them; a null date leaves the date field empty, which yearInspectChecks relies
	 * on.
	 */
	private static YearInspectActivity inspect(String objectId, String date) {
		Intent in = new Intent(PosOnlineApp.pThis, YearInspectActivity.class).putExtra("mObjectId", objectId).putExtra("mNextInspectDate", date);
		return Robolectric.buildActivity(YearInspectActivity.class, in).setup().get();
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass such as a Button, or the
	 * cast throws.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Always asks about object 123 with fun=1, whatever id the screen was opened with, and walks
	 * MG, then Info, then NextInspecDate in the reply; a missing key throws JSONException and
	 * fails the test.
	 */
	private static String serverDate() throws Exception {
		String json = ObjectList.inputStreamTOString(Network.getResponse(Network.PATH2 + "MII/InspectionInfo.aspx?fun=1&objectId=123"), "utf-8");
		return new JSONObject(json).getJSONObject("MG").getJSONObject("Info").getString("NextInspecDate");
	}

	/**
	 * Only the object id and the isobd flag are set on the ObjectInfo handed over as
	 * "mObjectInfo"; the tests use 1 for a vehicle with OBD and -1 for one without.
	 */
	private static CarConditionActivity condition(int isobd) {
		ObjectInfo info = new ObjectInfo();
		info.setObjectid("123");
		info.setIsobd(isobd);
		Intent in = new Intent(PosOnlineApp.pThis, CarConditionActivity.class).putExtra("mObjectInfo", info);
		return Robolectric.buildActivity(CarConditionActivity.class, in).setup().get();
	}

	/**
	 * Reads mToDegrees, the end angle of a RotateAnimation, from the animation currently set on
	 * the pointer image, so the gauge must have started a rotation; with no animation the
	 * reflective read has no object to read from and fails.
	 */
	private static float pointer(CarConditionActivity a, int id) {
		return ReflectionHelpers.getField(((ImageView) a.findViewById(id)).getAnimation(), "mToDegrees");
	}

	// Job 6: the picker writes yyyy-MM-dd, a later date is uploaded and the screen closes; records open with the id.
	@Test
	public void yearInspectPickAndUpload() throws Exception {
		VehicleSettingsTest.login();
		YearInspectActivity a = inspect("123", "2025-06-30");
		assertEquals("2025-06-30", text(a, R.id.btn_njdqtime));
		// The right-hand action-bar button opens the inspection records; getNextStartedActivity
		// takes that intent off the queue, so later checks see only newer starts.
		a.getActionBar().getCustomView().findViewById(R.id.ab_menu_right_btn).performClick();
		Intent rec = shadowOf(a).getNextStartedActivity();
		assertEquals(YearInspectRecordActivity.class.getName(), rec.getComponent().getClassName());
		assertEquals("123", rec.getStringExtra("mObjectId"));
		a.findViewById(R.id.btn_njdqtime).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Using next year keeps the picked date after today on any run, so the
		// not-earlier-than-today check cannot refuse it. DatePickerDialog months are zero-based,
		// so updateDate(year, 2, 5) is March 5th, written back as year + "-03-05" with zero
		// padding.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		d.updateDate(year, 2, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The field is compared only after the date listener has written it, hence the wait rather
		// than a direct assertion.
		waitFor(() -> text(a, R.id.btn_njdqtime).equals(year + "-03-05"));
		a.findViewById(R.id.btn_nj_submit).performClick();
		// The success toast appears before the screen closes, so finishing is asserted only after
		// it.
		waitFor(() -> "年检提醒设置成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertEquals(year + "-03-05", serverDate());
	}

	// No date, an unreadable one, a past date, today (accepted) and a refusal with its reason.
	@Test
	public void yearInspectChecks() throws Exception {
		YearInspectActivity a = inspect("123", null);
		a.findViewById(R.id.btn_nj_submit).performClick();
		waitFor(() -> "您还未填写必要信息".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast record makes the next wait need a new toast; otherwise the identical
		// message from the first submit would satisfy it at once.
		ShadowToast.reset();
		((TextView) a.findViewById(R.id.btn_njdqtime)).setText("下个月");
		// Text that does not parse as yyyy-MM-dd is treated like an empty field and gets the same
		// missing-information toast.
		a.findViewById(R.id.btn_nj_submit).performClick();
		waitFor(() -> "您还未填写必要信息".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) a.findViewById(R.id.btn_njdqtime)).setText("2025-06-29");
		// A date already past is refused with its own message, and the backend still holds its
		// earlier value afterwards.
		a.findViewById(R.id.btn_nj_submit).performClick();
		waitFor(() -> "提醒日期不能早于当前日期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2025-06-30", serverDate());
		// Today is formatted with the same pattern in the default time zone; a date equal to today
		// is accepted, so the check refuses only dates strictly earlier.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		((TextView) a.findViewById(R.id.btn_njdqtime)).setText(today);
		a.findViewById(R.id.btn_nj_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(today, serverDate());
		// Id 999 is one the backend rejects: the reason appears in tv_errmsg behind a fixed
		// prefix, and the screen stays open for another attempt.
		YearInspectActivity b = inspect("999", today);
		b.findViewById(R.id.btn_nj_submit).performClick();
		waitFor(() -> text(b, R.id.tv_errmsg).equals("请求失败，原因：车辆不存在"));
		assertFalse(b.isFinishing());
	}

	// Job 7: the vehicle's condition is shown and the pointers turn; refresh, update, history, diagnosis and theme.
	@Test
	public void carCondition() throws Exception {
		VehicleSettingsTest.login();
		CarConditionActivity a = condition(1);
		// The total mileage is the last field waited for; once it reads 12345.6 the other readings
		// are asserted without waiting.
		waitFor(() -> text(a, R.id.tv_total_mileage).equals("12345.6"));
		assertEquals("上次更新时间: 2024-05-20 10:30:05", text(a, R.id.last_recv_time));
		assertTrue(text(a, R.id.last_diagnose_info).contains("得分：92，故障：0个"));
		// want and ids are parallel arrays: want[k] is the expected text of the view ids[k].
		String[] want = { "RUN", "12.6V", "987.6", "8.0", "420", "关", "关", "D", "关" };
		int[] ids = { R.id.tv_acc_status, R.id.tv_voltage_val, R.id.tv_total_oil, R.id.tv_avg_oil, R.id.tv_endurance_mileage, R.id.tv_car_door,
				R.id.tv_car_window, R.id.tv_car_gears, R.id.tv_car_light };
		for (int k = 0; k < ids.length; k++)
			assertEquals(want[k], text(a, ids[k]));
		// Expected end angles of the speed, rpm, fuel and water gauges for the served readings,
		// compared exactly with a delta of 0.
		assertEquals(31f, pointer(a, R.id.iv_car_speed_pointer), 0);
		assertEquals(43f, pointer(a, R.id.iv_rpm_pointer), 0);
		assertEquals(108f, pointer(a, R.id.iv_oil_pointer), 0);
		assertEquals(125f, pointer(a, R.id.iv_water_pointer), 0);
		// Joining the private getVOCInfo fetch thread, for at most five seconds, means the first
		// load has ended before the refresh tests start, so its late result cannot satisfy their
		// waits.
		Thread fetch = ReflectionHelpers.getField(a, "getVOCInfo");
		fetch.join(5000);
		assertFalse(fetch.isAlive());
		TextView mileage = a.findViewById(R.id.tv_total_mileage);
		// Blanking the mileage makes the wait below pass only once the update button's fetch
		// rewrites it.
		mileage.setText("");
		a.findViewById(R.id.tv_cc_update_btn).performClick();
		waitFor(() -> mileage.getText().toString().equals("12345.6"));
		mileage.setText("");
		View ptr = a.findViewById(R.id.ptr_layout);
		// Simulates a pull-to-refresh: down, move and up at x 50 and y 10, 300 and 400, all
		// stamped with the same time, dispatched to ptr_layout.
		long t = SystemClock.uptimeMillis();
		for (int[] ev : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 400 } })
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, ev[0], 50, ev[1], 0));
		waitFor(() -> mileage.getText().toString().equals("12345.6"));
		a.getActionBar().getCustomView().findViewById(R.id.ab_menu_right_btn).performClick();
		assertEquals(HistoryFaultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The diagnosis row opens CarDiagnoseActivity carrying the loaded VOC, whose grade matches
		// the 92 shown in the row text.
		a.findViewById(R.id.last_diagnose_info).performClick();
		Intent diag = shadowOf(a).getNextStartedActivity();
		assertEquals(CarDiagnoseActivity.class.getName(), diag.getComponent().getClassName());
		assertEquals("92", ((VOC) diag.getSerializableExtra("mVOC")).getMain_Grade());
		// The night theme is the starting state; tapping the theme button stores the day theme,
		// finishes this activity and queues an intent that reopens the screen. A second tap from
		// the reopened screen stores night again, so the preference ends as it began.
		assertEquals(R.style.CarCondition_Theme_Night, a.getThemeResId());
		a.findViewById(R.id.iv_theme_change_btn).performClick();
		assertEquals(R.style.CarCondition_Theme_Day, ThemePref.getInstance().getCarConditionTheme(0));
		assertTrue(a.isFinishing());
		Intent again = shadowOf(a).getNextStartedActivity();
		CarConditionActivity b = Robolectric.buildActivity(CarConditionActivity.class, again).setup().get();
		assertEquals(R.style.CarCondition_Theme_Day, b.getThemeResId());
		b.findViewById(R.id.iv_theme_change_btn).performClick();
		assertEquals(R.style.CarCondition_Theme_Night, ThemePref.getInstance().getCarConditionTheme(0));
	}

	// A refusal after a reading shows the reason and rests the pointers; isobd -1 prompts instead of opening the diagnosis.
	@Test
	public void carConditionRefusedAndNoObd() {
		VehicleSettingsTest.login();
		CarConditionActivity a = condition(-1);
		waitFor(() -> text(a, R.id.tv_total_mileage).equals("12345.6"));
		// Swapping the private mObjectId after a good load makes the next refresh ask about the
		// unknown vehicle 999.
		ReflectionHelpers.setField(a, "mObjectId", "999");
		a.findViewById(R.id.tv_cc_update_btn).performClick();
		waitFor(() -> "车辆不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the gauges return to their rest angles: 0 for speed and fuel, 40 for
		// water.
		assertEquals(0f, pointer(a, R.id.iv_car_speed_pointer), 0);
		assertEquals(0f, pointer(a, R.id.iv_oil_pointer), 0);
		assertEquals(40f, pointer(a, R.id.iv_water_pointer), 0);
		// With isobd -1 the diagnosis row shows a dialog instead of starting an activity. Its
		// message view is found as the second child of the grandparent of button1, a path that
		// follows the dialog's layout.
		a.findViewById(R.id.last_diagnose_info).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ViewGroup root = (ViewGroup) d.findViewById(android.R.id.button1).getParent().getParent();
		assertEquals("该车辆不支持OBD检测", ((TextView) root.getChildAt(1)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
