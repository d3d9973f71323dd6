/*
 * Runs ApiClient's Volley requests and OApiClient's async HTTP call against BackendServer and
 * checks the JSON answers. It covers registration with a verify code, the login forms, password
 * protection and device lookup, password reset, span mileage, user info with a photo, and an
 * unreachable host. Every request goes through call, which clears the shared result fields, sends
 * the request and drains the main looper until a listener fires.
 */
package net.prilalio.posonline4s.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.loopj.android.http.TextHttpResponseHandler;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.bean.User;
import net.prilalio.posonline4s.bean.UserInfo;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.util.ImageUtils;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** ApiClient and OApiClient calls against the backend stand-in. */
public class ApiClientTest extends AppTestBase {
	/**
	 * PHONE and MD5 are the login name and password hash that BackendServer accepts for user 1001.
	 */
	static final String PHONE = "13800000001", MD5 = "e10adc3949ba59abbe56e057f20f883e";
	private JSONObject res;
	private VolleyError err;
	/**
	 * Both listeners write into shared fields, so only one request may be in flight at a time.
	 */
	private final Listener<JSONObject> l = r -> res = r;
	private final ErrorListener el = e -> err = e;

	@Before
	public void listen() {
		// Makes l and el the default listeners, so calls that take no listener arguments still
		// answer into res or err. It also drops any token a previous test set.
		ApiClient.setListeners(null, l, el);
		ApiClient.setToken(null);
	}

	/**
	 * Clearing both fields first keeps an earlier answer from satisfying the wait. A Volley error
	 * fails the test, so server refusals are expected as JSON with error 1.
	 */
	private JSONObject call(Runnable r) {
		res = null;
		err = null;
		r.run();
		waitFor(() -> res != null || err != null);
		assertNull(err);
		return res;
	}

	private void assertError(JSONObject r, String reason) throws Exception {
		assertEquals(1, r.getInt("error"));
		assertEquals(reason, r.getString("reason"));
	}

	/**
	 * Reads the whole backend log, from the backend.log property or else target/backend.log. It
	 * keeps the last word of the last matching line, so the newest code for a phone wins. It
	 * returns null if no line matches.
	 */
	private static String code(String phone) throws Exception {
		String c = null;
		for (String s : Files.readAllLines(Paths.get(System.getProperty("backend.log", "target/backend.log"))))
			if (s.startsWith("verify code for " + phone + ": "))
				c = s.substring(s.lastIndexOf(' ') + 1);
		return c;
	}

	@Test
	public void verifyCodeRegistersAccount() throws Exception {
		String phone = "13900000002";
		assertEquals(0, call(() -> ApiClient.reqVerifyCode(phone, 1)).getInt("error"));
		// A wrong code is refused first. The code from the log then registers the phone, and login
		// succeeds with the MD5 of the new password.
		assertError(call(() -> ApiClient.userRegister(phone, "x", "654321", "654321")), "验证码错误");
		String c = code(phone);
		assertEquals(0, call(() -> ApiClient.userRegister(phone, c, "654321", "654321")).getInt("error"));
		assertEquals(0, call(() -> ApiClient.login(phone, CryptoUtils.MD5Encode("654321"))).getInt("error"));
	}

	@Test
	public void loginFormsCheckPasswordAndCreateSocialAccount() throws Exception {
		JSONObject r = call(() -> ApiClient.login(PHONE, MD5));
		assertEquals(0, r.getInt("error"));
		User u = JSON.parseObject(r.getJSONObject("result").toString(), User.class);
		assertEquals(1001, u.getUserId());
		assertEquals("2001", u.getHoldid());
		assertEquals(List.of("123"), JSON.parseArray(u.getObjectId(), String.class));
		assertNotNull(u.getAuthToken());
		assertError(call(() -> ApiClient.login(PHONE, CryptoUtils.MD5Encode("111111"), "imei", "pkg", "1.0", "android", 0)), "密码错误");
		assertEquals(0, call(() -> ApiClient.loginInternel(PHONE, MD5, null, l, el)).getInt("error"));
		assertError(call(() -> ApiClient.loginInternel(PHONE, "bad", "imei", "pkg", "1.0", "android", null, l, el, 0)), "密码错误");
		// The short login form refuses a social id that has no account. The overload with
		// logintype 2, an alias and an avatar URL creates the account with an empty vehicle list.
		assertError(call(() -> ApiClient.login("wx_openid_1", MD5)), "账号不存在");
		r = call(() -> ApiClient.login("wx_openid_1", MD5, "imei", "pkg", "1.0", "android", 2, "微信用户", "http://a.example/h.png"));
		u = JSON.parseObject(r.getJSONObject("result").toString(), User.class);
		assertEquals(2, u.getLogintype());
		assertEquals("[]", u.getObjectId());
		r = call(() -> ApiClient.validateAccount("wx_openid_1", null, l, el)).getJSONObject("result");
		assertEquals("微信用户", r.getString("alias"));
	}

	@Test
	public void pwdProtectionAndDevice() throws Exception {
		assertEquals(3, call(() -> ApiClient.getPwdQuestionList(null, l, el)).getJSONArray("result").length());
		assertError(call(() -> ApiClient.validateAccount("13999999999", null, l, el)), "账号不存在");
		// Called with 1 the answers are stored. Called with 2 the same answers pass, and a changed
		// third answer is refused.
		assertEquals(0, call(() -> ApiClient.submitPwdProtection(1, 1001, 1, "李娜", 2, "广州", 3, "蓝色", null, l, el)).getInt("error"));
		assertEquals(3, call(() -> ApiClient.getPwdQuestionList(1001, null, l, el)).getJSONArray("result").length());
		assertEquals(0, call(() -> ApiClient.submitPwdProtection(2, 1001, 1, "李娜", 2, "广州", 3, "蓝色", null, l, el)).getInt("error"));
		assertError(call(() -> ApiClient.submitPwdProtection(2, 1001, 1, "李娜", 2, "广州", 3, "红色", null, l, el)), "密保答案错误");
		assertEquals("123", call(() -> ApiClient.validateDevice("860000000000123", null, l, el)).getJSONObject("result").getString("objectId"));
		assertError(call(() -> ApiClient.validateDevice("1", null, l, el)), "设备不存在");
	}

	@Test
	public void setNewPwdReplacesPassword() throws Exception {
		// setNewPwd needs the code sent by this type-2 request. It replaces the old hash, so MD5
		// no longer logs in.
		call(() -> ApiClient.reqVerifyCode(PHONE, 2));
		assertError(call(() -> ApiClient.setNewPwd(1001, PHONE, "x", "abc123")), "验证码错误");
		String c = code(PHONE);
		assertEquals(0, call(() -> ApiClient.setNewPwd(1001, PHONE, c, "abc123")).getInt("error"));
		assertEquals(0, call(() -> ApiClient.login(PHONE, CryptoUtils.MD5Encode("abc123"))).getInt("error"));
		assertError(call(() -> ApiClient.login(PHONE, MD5)), "密码错误");
	}

	@Test
	public void spanMileageIsStored() throws Exception {
		SpanMileageInfo s = new SpanMileageInfo();
		s.objectid = "123";
		s.username = PHONE;
		s.passwd = MD5;
		s.action = "set";
		s.spanmileage = "8000";
		// One request object first stores 8000 with action set, then reads it back with action get
		// and an empty value. An unknown objectid is refused.
		call(() -> ApiClient.setSpanMileage(s, null, l, el));
		s.action = "get";
		s.spanmileage = "";
		assertEquals("8000", call(() -> ApiClient.setSpanMileage(s, null, l, el)).getJSONObject("result").getString("spanmileage"));
		s.objectid = "999";
		assertError(call(() -> ApiClient.setSpanMileage(s, null, l, el)), "车辆不存在");
	}

	@Test
	public void submitUserInfoIsReadBackByGetUserInfo() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		String token = call(() -> ApiClient.login(PHONE, MD5)).getJSONObject("result").getString("authToken");
		// Without a token the upload is refused. After setToken with the login's authToken, the
		// same upload succeeds.
		assertError(call(() -> ApiClient.submitUserInfo("1001", bmp, "老王", null, l, el)), "登录已失效");
		ApiClient.setToken(token);
		assertEquals(token, ApiClient.getToken());
		assertEquals(0, call(() -> ApiClient.submitUserInfo("1001", bmp, "老王", null, l, el)).getInt("error"));
		Bundle[] b = new Bundle[1];
		// The handler fills b[0] either way: a parsed Bundle on success, an empty Bundle on
		// failure. A failure therefore fails the resultcode check instead of hanging the wait.
		TextHttpResponseHandler h = new TextHttpResponseHandler() {
			public void onSuccess(int code, Header[] headers, String s) {
				try {
					b[0] = UserInfo.parse(s);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void onFailure(int code, Header[] headers, String s, Throwable t) {
				b[0] = new Bundle();
			}
		};
		OApiClient.getUserInfo(PosOnlineApp.pThis, "1001", token, h);
		waitFor(() -> b[0] != null);
		assertEquals(200, b[0].getInt("resultcode"));
		UserInfo info = (UserInfo) b[0].getSerializable("entity");
		assertEquals("老王", info.getAlias());
		assertEquals("3", info.getLevel());
		// Reads the photo URL's bytes through ISO-8859-1, which maps every byte to one char and
		// back unchanged. It compares them with the decoded Base64 that img2Base64 gives for the
		// uploaded bitmap.
		byte[] photo = ObjectList.inputStreamTOString(Network.getResponse(info.getPhoto()), "ISO-8859-1").getBytes("ISO-8859-1");
		assertArrayEquals(Base64.decode(ImageUtils.img2Base64(PosOnlineApp.pThis, bmp), Base64.DEFAULT), photo);
		b[0] = null;
		OApiClient.getUserInfo(PosOnlineApp.pThis, "1001", "stale", h);
		waitFor(() -> b[0] != null);
		assertEquals("登录已失效", b[0].getString("reason"));
	}

	@Test
	public void unreachableServer() {
		// The test expects port 1 on localhost to refuse. Network.getResponse then returns null,
		// and the Volley request ends in the error listener with res left null.
		assertNull(Network.getResponse("http://127.0.0.1:1/"));
		err = null;
		MyVolley.addToRequestQueue(RequestUtils.getJsonObjectRequest(Method.GET, "http://127.0.0.1:1/", null, null, null, l, el));
		waitFor(() -> err != null);
		assertNull(res);
	}
}
