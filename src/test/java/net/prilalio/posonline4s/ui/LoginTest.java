/*
 * Drives the login, registration, social sign-in and splash auto-login screens through Robolectric
 * and checks what they store and which screen they start next. Small static helpers build
 * activities (open, splash, guide), fill fields (type), press buttons (login, social) and read the
 * next started intent (next), and SettingsTest imports them statically. Tests that need a stored
 * user call login or social first, because the user rows, UserPref and LoadPref values they write
 * are read by later steps of the same test. Some tests replace static client fields by reflection
 * to force failing or unreadable replies, and one puts its client back in a finally block.
 */
package net.prilalio.posonline4s.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.icar4s.posonline4s.baidu.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.api.MyVolley;
import net.prilalio.posonline4s.api.OApiClient;
import net.prilalio.posonline4s.bean.User;
import net.prilalio.posonline4s.pref.LoadPref;
import net.prilalio.posonline4s.pref.UserPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs on LoginActivity, RegisterActivity and the splash's auto-login. */
public class LoginTest extends AppTestBase {
	/**
	 * PHONE is the account used for password logins; MD5 is the value the tests expect stored as
	 * the password and sent in the login query after "123456" is typed.
	 */
	static final String PHONE = "13800000001", MD5 = "e10adc3949ba59abbe56e057f20f883e";

	/**
	 * setup runs the activity up to resumed, so its views exist before a test finds or clicks
	 * them.
	 */
	static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The one-element array lets the lambda keep the intent it reads while it is also the waitFor
	 * condition. getNextStartedActivity hands each started intent out once, so a later call sees
	 * the following start, not this one. A started class other than expected fails the assertion.
	 */
	static Intent next(Activity a, Class<?> expected) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/**
	 * Returns right after the click, before any reply, so callers follow with next or toast to
	 * wait for the outcome.
	 */
	static LoginActivity login(String phone, String pwd) {
		LoginActivity a = open();
		type(a, R.id.input_username, phone);
		type(a, R.id.input_password, pwd);
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}

	/**
	 * Every social button in these tests ends on CarManAddCarActivity, the same screen a new
	 * account without a vehicle reaches in registerReturnsNewPhoneToLogin.
	 */
	static LoginActivity social(int button) {
		LoginActivity a = open();
		a.findViewById(button).performClick();
		next(a, CarManAddCarActivity.class);
		return a;
	}

	/**
	 * idleFor runs main-looper work queued up to three seconds ahead, which gives the splash time
	 * to start its next screen before next reads it.
	 */
	static Intent splash(Class<?> expected) {
		Activity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(s, expected);
	}

	/**
	 * Only the most recent toast is compared, so an earlier toast with the same text does not
	 * satisfy the wait.
	 */
	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginStoresUserAndOpensMain() throws Exception {
		Intent main = next(login(PHONE, "123456"), MainActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		User u = User.getDao(PosOnlineApp.getHelper()).queryForId(PHONE);
		// Three fields are joined so one assertion checks them: user id 1001, then MD5 as the
		// stored password, then "123456" as the plain password.
		assertEquals(1001 + MD5 + "123456", u.getUserId() + u.getUserPwd() + u.getUserPwdPlain());
		assertEquals(u.getAuthToken(), ApiClient.getToken());
		UserPref p = UserPref.getInstance();
		assertEquals("UserName=" + PHONE + "&Pwd=" + MD5, p.getUserNameAndPassword());
		// Expected parts in order: object id "123", user id 1001, login type 0 for a phone login,
		// user type 1.
		assertEquals("123|1001|0|1", p.getUserObjectid() + "|" + p.getUserID() + "|" + p.getLoginType() + "|" + p.getUserType());
		assertEquals(PHONE + MD5, p.getCurUser().getUserName() + p.getCurUser().getPassword());
		// The raw "user" preferences file is searched by value, so the check holds whatever keys
		// hold "2001" and the auth token.
		Map<String, ?> all = PosOnlineApp.pThis.getSharedPreferences("user", 0).getAll();
		assertTrue(all.containsValue("2001") && all.containsValue(u.getAuthToken()));
		assertEquals(PHONE, LoadPref.getInstance().getLastLoginUserId());
		// Alias, level and avatar URL are the ones the user-info reply supplies after login.
		assertEquals("演示用户|3|http://app.service.example/img/avatar_1001.png",
				p.getUserAlias() + "|" + p.getUserLevel() + "|" + p.getUserAvaterURL());
	}

	@Test
	public void loginErrorsStayOnLogin() throws Exception {
		LoginActivity a = open();
		TextView phone = a.findViewById(R.id.input_username), pwd = a.findViewById(R.id.input_password);
		// Two rounds: first the phone is empty and the password filled, then the reverse.
		for (TextView empty : new TextView[] { phone, pwd }) {
			phone.setText(empty == phone ? "" : PHONE);
			pwd.setText(empty == pwd ? "" : "123456");
			a.findViewById(R.id.login_btn).performClick();
			// A started animation on the empty field is the visible rejection; clearing it lets
			// the next assertion prove the editor action ran the check again.
			assertNotNull(empty.getAnimation());
			empty.clearAnimation();
			// IME_ACTION_DONE on the password field goes through the same empty-field check as the
			// button.
			pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertNotNull(empty.getAnimation());
		}
		// No dialog means neither empty case got as far as a request.
		assertNull(ShadowDialog.getLatestDialog());
		type(a, R.id.input_password, "654321");
		a.findViewById(R.id.login_btn).performClick();
		toast("密码错误");
		// The URL rewriter sends every Volley request to port 1 on loopback, where the connection
		// fails, so the next login shows bad_network. The queue is put into MyVolley's static
		// mRequestQueue by reflection.
		RequestQueue q = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(url -> "http://127.0.0.1:1/")));
		q.start();
		Field f = MyVolley.class.getDeclaredField("mRequestQueue");
		f.setAccessible(true);
		f.set(null, q);
		a.findViewById(R.id.login_btn).performClick();
		toast(a.getString(R.string.bad_network));
		// Neither the wrong password nor the network failure starts a screen or records a last
		// login user.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", LoadPref.getInstance().getLastLoginUserId());
	}

	// A user-info reply that UserInfo.parse can't read (the error style, no resultcode) still lets login and the splash go on.
	@Test
	public void unreadableUserInfoStillGoesOn() throws Exception {
		// Replaces OApiClient's static mClient with a client whose get answers every request at
		// once with status 200 and an error-style JSON body.
		Field f = OApiClient.class.getDeclaredField("mClient");
		f.setAccessible(true);
		f.set(null, new AsyncHttpClient() {
			@Override
			public RequestHandle get(Context c, String url, RequestParams params, ResponseHandlerInterface h) {
				h.sendSuccessMessage(200, null, "{\"error\":1,\"reason\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
				return null;
			}
		});
		try {
			next(login(PHONE, "123456"), MainActivity.class);
			// The splash still reaches GuideActivity and reports the auto-login as successful.
			assertTrue(splash(GuideActivity.class).getBooleanExtra("isAutoLoginSuccess", false));
		} finally {
			// A fresh client goes back in so later tests send real requests.
			f.set(null, new AsyncHttpClient());
		}
	}

	// Saving the logged-in user fails: the splash gives up its auto-login, login shows bad_network.
	@Test
	public void failedUserSaveEndsTheWait() throws Exception {
		// This first login stores the user the splash will try to log in again.
		next(login(PHONE, "123456"), MainActivity.class);
		Activity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The table is dropped after the splash is created but before its delay runs, so saving
		// the user during auto-login fails.
		User.getDao(PosOnlineApp.getHelper()).executeRaw("DROP TABLE user");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(next(s, GuideActivity.class).getBooleanExtra("isAutoLoginSuccess", false));
		LoginActivity a = login(PHONE, "123456");
		// Waits for both the bad_network toast and the latest dialog being closed, so a login that
		// keeps its dialog open never passes.
		waitFor(() -> a.getString(R.string.bad_network).equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedUsersFillPhoneAndPassword() throws Exception {
		// A social account is saved first; the dropdown count of 1 below shows only the phone
		// account is listed.
		social(R.id.login_qq);
		next(login(PHONE, "123456"), MainActivity.class);
		LoginActivity a = open();
		AutoCompleteTextView phone = a.findViewById(R.id.input_username);
		TextView pwd = a.findViewById(R.id.input_password);
		// A fresh LoginActivity fills in the last phone and its plain password.
		assertEquals(PHONE + "123456", phone.getText() + "" + pwd.getText());
		phone.setText("");
		pwd.setText("");
		a.findViewById(R.id.account_select_dropdown_btn).performClick();
		// idle runs the queued work that shows the dropdown popup.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(phone.isPopupShowing());
		assertEquals(1, phone.getAdapter().getCount());
		// mPopup is AutoCompleteTextView's private popup; reflection reaches its list so the first
		// row can be clicked.
		Field f = AutoCompleteTextView.class.getDeclaredField("mPopup");
		f.setAccessible(true);
		ListView list = ((ListPopupWindow) f.get(phone)).getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(PHONE + "123456", phone.getText() + "" + pwd.getText());
	}

	@Test
	public void showPasswordCheckboxTogglesPassword() {
		LoginActivity a = open();
		TextView pwd = a.findViewById(R.id.input_password);
		// The first click shows the password as text, the second masks it again.
		a.findViewById(R.id.cb_see_pwd).performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		a.findViewById(R.id.cb_see_pwd).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void registerReturnsNewPhoneToLogin() throws Exception {
		String phone = "13900000002";
		LoginActivity a = open();
		a.findViewById(R.id.home_bn_regist).performClick();
		Intent reg = next(a, RegisterActivity.class);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, reg).setup().get();
		type(r, R.id.et_reg_phone, phone);
		r.findViewById(R.id.btn_reg_code).performClick();
		toast("验证码已发送");
		String code = null;
		// The verification code is read from the backend's log, path from the backend.log property
		// or target/backend.log; the last matching line wins and its final six characters are the
		// code.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("backend.log", "target/backend.log"))))
			if (line.startsWith("verify code for " + phone + ": "))
				code = line.substring(line.length() - 6);
		// Prefixing "x" makes the code wrong, so the screen must stay open with an error toast.
		type(r, R.id.et_reg_code, "x" + code);
		type(r, R.id.et_reg_pwd, "abc123");
		type(r, R.id.et_reg_confirm, "abc123");
		r.findViewById(R.id.btn_reg_submit).performClick();
		toast("验证码错误");
		assertFalse(r.isFinishing());
		type(r, R.id.et_reg_code, code);
		r.findViewById(R.id.btn_reg_submit).performClick();
		waitFor(r::isFinishing);
		// The result is handed to LoginActivity by hand, with the register intent as the request,
		// so its result handling fills the phone and clears the password.
		shadowOf(a).receiveResult(reg, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals(phone, ((TextView) a.findViewById(R.id.input_username)).getText().toString());
		assertEquals("", ((TextView) a.findViewById(R.id.input_password)).getText().toString());
		// the new account has no vehicle: a toast and the add-car screen
		type(a, R.id.input_password, "abc123");
		a.findViewById(R.id.login_btn).performClick();
		assertTrue(next(a, CarManAddCarActivity.class).getBooleanExtra("isFromLogin", false));
		assertEquals("您还没有车辆，请添加车辆!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordOpensFindPwd() {
		LoginActivity a = open();
		a.findViewById(R.id.tv_forget_pwd).performClick();
		next(a, FindPwdActivity.class);
	}

	@Test
	public void socialSignInLogsInWithItsType() throws Exception {
		// Each row holds the button id, the expected login type and the platform name; the uid is
		// the lower-cased name plus "_uid_1", e.g. "qq_uid_1".
		Object[][] cases = { { R.id.login_qq, 1, "QQ" }, { R.id.login_sina, 3, "SINA" }, { R.id.login_wechat, 2, "WEIXIN" } };
		LoginActivity a = null;
		for (Object[] c : cases) {
			a = social((Integer) c[0]);
			String uid = c[2].toString().toLowerCase() + "_uid_1";
			assertEquals(c[1], User.getDao(PosOnlineApp.getHelper()).queryForId(uid).getLogintype());
			UserPref p = UserPref.getInstance();
			assertEquals(c[1], p.getLoginType());
			assertEquals(c[2] + "用户|http://img.example/" + uid + ".png", p.getUserAlias() + "|" + p.getUserAvaterURL());
		}
		// Backing out of LoginActivity stops JPush push.
		a.onBackPressed();
		assertTrue(JPushInterface.isPushStopped(a));
	}

	@Test
	public void splashLogsInByItselfUntilLogout() {
		// With no stored user the splash goes to GuideActivity.
		splash(GuideActivity.class);
		next(login(PHONE, "123456"), MainActivity.class);
		String token = ApiClient.getToken();
		// Blanking alias, level and avatar shows that the later auto-login fills them again from
		// the reply.
		UserPref.getInstance().beginTransaction().setUserAlias("").setUserLevel("").setUserAvaterURL("").commit();
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash(MainActivity.class).getFlags());
		// The auto-login gets a new token rather than reusing the stored one.
		assertNotEquals(token, ApiClient.getToken());
		UserPref p = UserPref.getInstance();
		assertEquals("演示用户|3|http://app.service.example/img/avatar_1001.png",
				p.getUserAlias() + "|" + p.getUserLevel() + "|" + p.getUserAvaterURL());
		// a new version code is a first run; then logout, then a social account without a vehicle
		guide(MainActivity.class);
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.findViewById(R.id.btn_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		next(s, LoginActivity.class);
		// After logout the splash sends the user to LoginActivity instead of logging in.
		splash(LoginActivity.class);
		social(R.id.login_qq);
		// Reset so the toast check below sees only the splash's toast.
		ShadowToast.reset();
		assertTrue(splash(CarManAddCarActivity.class).getBooleanExtra("isFromLogin", false));
		assertEquals("您还没有车辆，请添加车辆!", ShadowToast.getTextOfLatestToast());
		assertTrue(guide(CarManAddCarActivity.class).getBooleanExtra("isFromLogin", false));
	}

	/**
	 * Setting the stored version code to -1 makes the splash take the first-run path to
	 * GuideActivity; the guide is built from that intent and its start button must lead to
	 * expected.
	 */
	private static Intent guide(Class<?> expected) {
		LoadPref.getInstance().beginTransaction().setVersionCode(-1).commit();
		Activity g = Robolectric.buildActivity(GuideActivity.class, splash(GuideActivity.class)).setup().get();
		g.findViewById(R.id.btn_guide_start).performClick();
		return next(g, expected);
	}
}
