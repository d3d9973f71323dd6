/*
 * Checks SettingsActivity after a password or social login: the account text shown, the
 * refresh-interval and list-size pickers, the satellite switch, the rows leading to other screens
 * and logout. It reuses LoginTest's static helpers, so each test logs in first and then builds the
 * activity. settings() sends an extra "k" so a test can see which started screen carries the
 * settings intent's extras on, and pick() opens a picker dialog, reads its header and clicks an
 * option by position.
 */
package net.prilalio.posonline4s.ui;

import static net.prilalio.posonline4s.ui.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.icar4s.posonline4s.baidu.R;

import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.pref.LoadPref;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** SettingsActivity after a login: account, pickers, satellite switch, rows and logout. */
public class SettingsTest extends AppTestBase {

	/**
	 * The "k"="v" extra lets rowsOpenTheirScreens tell which started screen passes the incoming
	 * extras on.
	 */
	private static ActivityController<SettingsActivity> settings() {
		return Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("k", "v")).setup();
	}

	private static String text(SettingsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The header text is read before the click, so it describes the value in force before the
	 * pick; the option is chosen by child position in the header's parent, and the dialog must
	 * close afterwards.
	 */
	private static String pick(SettingsActivity a, int row, int index) {
		a.findViewById(row).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		View option = ShadowDialog.getLatestDialog().findViewById(R.id.tv_last_info);
		String info = ((TextView) option).getText().toString();
		((ViewGroup) option.getParent()).getChildAt(index).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return info;
	}

	@Test
	public void showsAccountAndStoresPickedValues() {
		next(login(PHONE, "123456"), MainActivity.class);
		ActivityController<SettingsActivity> c = settings();
		SettingsActivity a = c.get();
		// 30秒 and 10行 are the values shown before any pick.
		assertEquals("演示用户|我的等级: 3|注销登陆(账号:演示用户)|30秒|10行", text(a, R.id.tv_nickname) + "|" + text(a, R.id.tv_level) + "|"
				+ text(a, R.id.btn_logout) + "|" + text(a, R.id.tv_map_refresh_interval) + "|" + text(a, R.id.tv_list_item_count));
		ImageView[] avatar = { a.findViewById(R.id.user_avatar) };
		// The avatar arrives asynchronously, so the wait ends once the image is no longer the
		// placeholder drawable.
		waitFor(() -> shadowOf(avatar[0].getDrawable()).getCreatedFromResId() != R.drawable.avatar_placeholder);
		// Position 3 stores a 60 second interval and position 2 a page size of 20, as the next two
		// assertions check.
		assertEquals("当前地图刷新时间间隔为30秒", pick(a, R.id.rl_map_refresh_interval, 3));
		assertEquals("当前列表显示行为10行", pick(a, R.id.rl_list_item_count, 2));
		assertEquals(60, SettingsPref.getInstance().getRefreshTimeInterval());
		assertEquals(20, SettingsPref.getInstance().getPageSize());
		// Recreating shows the values read back from SettingsPref, not ones kept in the old views.
		a = c.recreate().get();
		assertEquals("演示用户|60秒|20行", text(a, R.id.tv_nickname) + "|" + text(a, R.id.tv_map_refresh_interval) + "|"
				+ text(a, R.id.tv_list_item_count));
		// Position 1 sets 10秒.
		assertEquals("当前地图刷新时间间隔为60秒", pick(a, R.id.rl_map_refresh_interval, 1));
		assertEquals("10秒", text(a, R.id.tv_map_refresh_interval));
		// With an empty avatar URL a new screen keeps the placeholder.
		UserPref.getInstance().beginTransaction().setUserAvaterURL("").commit();
		avatar[0] = settings().get().findViewById(R.id.user_avatar);
		assertEquals(R.drawable.avatar_placeholder, shadowOf(avatar[0].getDrawable()).getCreatedFromResId());
	}

	@Test
	public void satelliteStoredOnLeavingOnlyWhenChanged() {
		next(login(PHONE, "123456"), MainActivity.class);
		SettingsActivity a = settings().get();
		// Toggling the switch does not store it at once; leaving the screen by back or by the
		// action bar's left button does.
		a.findViewById(R.id.sb_map_satellite).performClick();
		assertFalse(SettingsPref.getInstance().isMapSatellite());
		a.onBackPressed();
		assertTrue(SettingsPref.getInstance().isMapSatellite());
		a = settings().get();
		View sw = a.findViewById(R.id.sb_map_satellite);
		sw.performClick();
		a.getActionBar().getCustomView().findViewById(R.id.ab_menu_left_btn).performClick();
		assertTrue(a.isFinishing());
		assertFalse(SettingsPref.getInstance().isMapSatellite());
		// unchanged: leaving does not overwrite what is stored
		a = settings().get();
		// The stored value is changed behind the open screen; leaving without touching the switch
		// must keep it true.
		SettingsPref.getInstance().beginTransaction().setMapSatellite(true).commit();
		a.onBackPressed();
		assertTrue(SettingsPref.getInstance().isMapSatellite());
	}

	@Test
	public void rowsOpenTheirScreens() {
		next(login(PHONE, "123456"), MainActivity.class);
		SettingsActivity a = settings().get();
		int[] rows = { R.id.rl_msg_notification, R.id.rl_change_pwd, R.id.rl_change_object_name, R.id.rl_about };
		Class<?>[] screens = { MessageSettingsActivity.class, UpdatePasswordActivity.class, UpdateDeviceNameActivity.class,
				AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// Only the third row, UpdateDeviceNameActivity, receives the "k" extra.
			assertEquals(i == 2 ? "v" : null, next(a, screens[i]).getStringExtra("k"));
		}
		// The clear-cache row only shows a not-available toast.
		a.findViewById(R.id.rl_clear_cache).performClick();
		assertEquals("暂不可用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsPasswordAndOpensLogin() {
		// Index 0 is the password login with no button; the other entries pair each social button
		// with the platform name in its revoke log message.
		int[] social = { 0, R.id.login_qq, R.id.login_wechat, R.id.login_sina };
		String[] media = { "", "QQ", "WEIXIN", "SINA" };
		for (int type = 0; type < 4; type++) {
			if (type == 0)
				next(login(PHONE, "123456"), MainActivity.class);
			else
				social(social[type]);
			// Logs are cleared so only this round's revoke messages are collected.
			ShadowLog.clear();
			SettingsActivity a = settings().get();
			a.findViewById(R.id.btn_logout).performClick();
			// button2 cancels the logout dialog, which leaves the stored password as it was.
			ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
			assertEquals(MD5, UserPref.getInstance().getCurUser().getPassword());
			a.findViewById(R.id.btn_logout).performClick();
			// button1 confirms logout, which clears the password, stops push and opens
			// LoginActivity.
			ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next(a, LoginActivity.class).getFlags());
			assertEquals("", UserPref.getInstance().getCurUser().getPassword());
			assertTrue(JPushInterface.isPushStopped(a) && LoadPref.getInstance().isLastFromLogout());
			StringBuilder revoked = new StringBuilder();
			// Messages under the PosOnline tag starting with 解除 are joined; a password login logs
			// none.
			ShadowLog.getLogsForTag("PosOnline").forEach(l -> revoked.append(l.msg.startsWith("解除") ? l.msg : ""));
			assertEquals(type == 0 ? "" : "解除" + media[type] + "平台授权成功", revoked.toString());
		}
	}
}
