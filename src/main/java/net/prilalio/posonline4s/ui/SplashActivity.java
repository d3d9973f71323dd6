/*
 * Decides where the app goes after launch while a two-second fade-in plays: the guide on the first
 * open of an app version, the login screen, or an automatic login with the last user's stored
 * credentials. initData sets the flags from preferences and the local User table, and redirectTo
 * acts on them when the animation ends. A successful login is saved to the database and
 * preferences, then posts AUTO_LOGIN_CALLBACK so getUserInfo fetches profile data. Every outcome
 * of that fetch posts message 200, whose handler calls goAction to pick the next screen.
 */
package net.prilalio.posonline4s.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.icar4s.posonline4s.baidu.R;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.api.OApiClient;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.bean.User;
import net.prilalio.posonline4s.bean.UserInfo;
import net.prilalio.posonline4s.common.FileUtils;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.LoadPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.util.VersionUtils;
import net.prilalio.posonline4s.widget.MyToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	// 是否 是第一次进入此版本
	private boolean isCurVerFirstOpen = false;

	// 当前用户 是否 可以自动登陆
	private boolean isCurUserCanAutoLogin = false;

	// 自动登陆 结果
	private boolean isAutoLoginSuccess = false;

	// 最后登陆的 用户
	private User mLastLoginedUser;

	// --上下文
	private Context mContext;

	private String platform = "Android";

	// -- 最后登陆 用户 电话号
	private String mTelNum;

	// -- 最后登陆 用户 密码 加密
	private String mEncodedPwd;

	// --手机IMEI
	private String mMobileIMEI;

	// -- preference
	private UserPref mUserPref;
	private LoadPref mLoadPref;

	// -- 保存最后一次的登录成功的用户信息
	private PrefUser mCurUser;

	// -- 登陆 返回
	private static final int AUTO_LOGIN_CALLBACK = 2000;

	// --最后登录的方式
	private int mLoginType;
	private UserInfo mUserInfo;

	private String mUserToken;

	private String mUserID;

	private boolean isNoObject;

	/**
	 * The handler is bound to the looper of the thread that constructs the activity, so network
	 * callbacks hand their results over as messages. Message 200 means the login was accepted
	 * whether or not profile data arrived; mUserInfo stays null when the fetch fails, and the
	 * stored alias, level and avatar are then left unchanged.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_LOGIN_CALLBACK:
				getUserInfo();
				break;
			case 200:
				if (mUserInfo != null) {
					mUserPref.beginTransaction();
					mUserPref.setUserAlias(mUserInfo.getAlias());
					mUserPref.setUserLevel(mUserInfo.getLevel());
					mUserPref.setUserAvaterURL(mUserInfo.getPhoto());
					mUserPref.commit();
				}
				isAutoLoginSuccess = true;
				goAction();
				break;
			}
			return true;
		}
	});

	/**
	 * Every branch posts message 200, including an HTTP failure, a non-200 resultcode and a parse
	 * exception, so a profile problem never turns an accepted login into a failure. Only a
	 * resultcode of 200 fills mUserInfo.
	 */
	private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responsedString, Throwable throwable) {
			mHandler.sendEmptyMessage(200);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responsedString) {
			try {
				Bundle bundle = UserInfo.parse(responsedString);
				int resultcode = bundle
						.getInt("resultcode");
				if (resultcode == 200) {
					mUserInfo = (UserInfo) bundle
							.getSerializable("entity");
					mHandler.sendEmptyMessage(200);
				} else {
					mHandler.sendEmptyMessage(200);
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(200);
			} catch (AppException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(200);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_splash, null);
		setContentView(view);
		Crashlytics.start(this, 3000f);
		initData(savedInstanceState);
		initViews();
		// The fade from half to full opacity also serves as the splash delay. Nothing navigates
		// until onAnimationEnd calls redirectTo, about 2000 ms later, and by then initData has set
		// the flags it reads.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(2000); // loading时间
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	}

	public void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		mCurUser = mUserPref.getCurUser();
		// 当前应用的版本号
		int curVersionCode = VersionUtils.getVersionCode();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mMobileIMEI = tm.getDeviceId();
		// The stored version code is rewritten at once, so only the first launch after an install
		// or upgrade sees isCurVerFirstOpen as true. For example, with 5 stored and 6 current, the
		// flag becomes true and 6 is saved.
		mLoadPref = LoadPref.getInstance();
		// 如果应用配置文件第一次加载，或者版本号不一致，则表示这是一次第一次打开此版本应用
		if (mLoadPref.isFristLoad()
				|| mLoadPref.getVersionCode() != curVersionCode) {
			// 本次是第一次
			isCurVerFirstOpen = true;
			// 更新配置文件
			mLoadPref.beginTransaction().setFirstLoad(false)
					// 设置已经不是第一次加载应用
					.setVersionCode(curVersionCode)
					// 保存最新版本号
					.commit();
		} else {
			// 本次不是该版本下第一次开启应用
			isCurVerFirstOpen = false;
		}
		// 判断是从注销后进入Splash页面 还是从关闭应用进入
		boolean isFromLogout = LoadPref.getInstance().isLastFromLogout();
		// A splash reached right after logout never logs in automatically. The flag is cleared
		// here, so the next cold start may do so again.
		if (isFromLogout) {
			isCurUserCanAutoLogin = false;
			LoadPref.getInstance().beginTransaction()
					.setLastFromLogout(false).commit();
		} else {
			/*
			 * 进入本次Splash之前 是安全退出应用的 再判断是否符合自动登陆条件
			 */
			// 从 配置文件中取出 上次登陆用户"编号"
			String lastLoginedUserId = mLoadPref.getLastLoginUserId();

			// The stored id is the mobile number that handleLogin saves after a successful login,
			// and it is also the key used for this User lookup.
			if (!StringUtils.isEmpty(lastLoginedUserId)) {
				// 上次有登陆用户, 此时查询DB, 取出上次登陆的用户
				try {
					mLastLoginedUser = User.getDao(PosOnlineApp.getHelper())
							.queryForId(lastLoginedUserId);
					if (mLastLoginedUser != null) {
						// Auto login needs a mobile number and, for login type 0, a plain
						// password. Other login types pass without a password: type 1 with an
						// empty password and a mobile number gives true.
						GlobalLog.D("mLastLoginedUser.getLogintype = "
								+ mLastLoginedUser.getLogintype());
						// 缺少明文密码(登录方式为0) 或 缺少手机号 时不能自动登陆
						if ((StringUtils.isEmpty(mLastLoginedUser
								.getUserPwdPlain()) && mLastLoginedUser
								.getLogintype() == 0)
								|| StringUtils.isEmpty(mLastLoginedUser
										.getUserMobile())) {
							isCurUserCanAutoLogin = false;
						} else {
							isCurUserCanAutoLogin = true;
						}
					} else {
						isCurUserCanAutoLogin = false;
					}
				} catch (SQLException e) {
					/*
					 * Just in case 因为即使SQL发生异常，还是要进行后面的处理
					 */
					isCurUserCanAutoLogin = false;
					e.printStackTrace();
				}
			} else {
				isCurUserCanAutoLogin = false;
			}
		}

	}

	private void initViews() {

	}

	/**
	 * Uses the first file in the wellcomeback cache directory as the background when today's value
	 * falls inside the inclusive range encoded in its name. An empty directory leaves the
	 * background unchanged.
	 */
	private void check(LinearLayout view) {
		// 读取进入动画
		String path = FileUtils.getAppCache(this, "wellcomeback");
		List<File> files = FileUtils.listPathFiles(path);
		if (!files.isEmpty()) {
			File f = files.get(0);
			long[] time = getTime(f.getName());
			long today = StringUtils.getToday();
			if (today >= time[0] && today <= time[1]) {
				view.setBackgroundDrawable(Drawable.createFromPath(f
						.getAbsolutePath()));
			}
		}
	}

	/**
	 * Reads the range from the part of the name before the first dot: "100-200.png" gives {100,
	 * 200}, and "150.png" gives {150, 150}. A name without a dot or with non-numeric parts throws
	 * inside the try, which leaves the unparsed slots at 0.
	 */
	private long[] getTime(String time) {
		long[] res = new long[2];
		try {
			String[] t = time.substring(0, time.indexOf(".")).split("-");
			res[0] = Long.parseLong(t[0]);
			if (t.length >= 2) {
				res[1] = Long.parseLong(t[1]);
			} else {
				res[1] = Long.parseLong(t[0]);
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Auto login takes priority over the guide at this point; goAction still opens the guide
	 * afterwards when isCurVerFirstOpen holds.
	 */
	private void redirectTo() {
		Intent intent = new Intent();
		GlobalLog.D("isCurUserCanAutoLogin = " + isCurUserCanAutoLogin);
		if (isCurUserCanAutoLogin) {
			handleLogin();
		} else {
			if (isCurVerFirstOpen) {
				intent.setClass(mContext, GuideActivity.class);
			} else {
				intent.setClass(mContext, LoginActivity.class);
			}
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
		}
	}

	// 执行登陆逻辑
	private void handleLogin() {
		if (mLastLoginedUser != null) {
			mLoginType = mLastLoginedUser.getLogintype();
			mTelNum = mLastLoginedUser.getUserMobile();
			// The server receives the MD5 digest of the stored plain password, and the same digest
			// is later saved as the user's password.
			mEncodedPwd = CryptoUtils.MD5Encode(mLastLoginedUser
					.getUserPwdPlain());
			ApiClient.loginInternel(mTelNum, mEncodedPwd, mMobileIMEI,
					mContext.getPackageName(), VersionUtils.getVersionNameStr(),
					platform, null, new Response.Listener<JSONObject>() {

						@SuppressWarnings("deprecation")
						@Override
						public void onResponse(JSONObject response) {
							try {
								// A reply counts as success only when it has an error field equal
								// to 0. Any other reply goes straight to goAction with the failure
								// flag set.
								if (response.has("error")
										&& response.getInt("error") == 0) {
									// 自动登陆成功
									User user = JSON.parseObject(response
											.getJSONObject("result").toString(),
											User.class);
									// 登陆密码
									user.setUserPwd(mEncodedPwd);
									// 用于显示
									user.setUserPwdPlain(mLastLoginedUser
											.getUserPwdPlain());
									// 用于外网请求
									user.setUsername(mTelNum);
									// 为了方便外网请求设为手机号
									user.setUserMobile(mTelNum);
									// 从Json字符串 getObjectId 解析出的车辆id数组
									List<String> objectIds = JSON
											.parseArray(user.getObjectId(),
													String.class);
									// This is the first vehicle id in the server's list, or -1
									// when the list is empty; for example ["12","34"] gives 12.
									int defaultObjectId;

									if (objectIds.size() <= 0) {
										defaultObjectId = -1;
									} else {
										// 取出首个车辆id
										defaultObjectId = Integer
												.parseInt(objectIds.get(0));
									}
									// Kept in fields because getUserInfo sends them after the
									// message round trip.
									mUserToken = user.getAuthToken();
									mUserID = user.getUserId() + "";
									// 获得DB操作DAO
									Dao<User, String> userDao = User
											.getDao(PosOnlineApp.getHelper());
									// 此用户是否已保存于DB，若有则update
									if (userDao.queryForId(mTelNum) != null)
										userDao.update(user);
									else
										// 否则直接存入
										userDao.createIfNotExists(user);
									// ======================保存登录的信息到SharedPreference
									// 拼接UserNameAndPwd字符串
									String userAndPwd = (new StringBuilder(
											"UserName=")
											.append(user.getUserMobile())
											.append("&Pwd=")
											.append(user.getUserPwd()))
											.toString();
									// 直接替换
									userAndPwd = userAndPwd.replace(" ", "%20");
									// 保存用户名和密码
									mUserPref.beginTransaction();
									// The saved string is a URL query such as
									// UserName=123&Pwd=abc, with spaces already turned into %20.
									// StatisticalReportActivity appends it to its report address.
									mUserPref.setUserNameAndPassword(userAndPwd);
									// 找出从上一次选择的车辆Id 并 保存 以恢复显示上一次选择的车辆信息
									String lastObjectId = mUserPref
											.getUserLastObjectId(mUserID);
									// 如果没有选择过车 就使用服务器给的第一个
									if (lastObjectId.equals("")) {
										// Reached only when this user id has no previously chosen
										// vehicle. An empty server list sets isNoObject, which
										// makes goAction open the add-vehicle screen instead of
										// the main screen.
										if (defaultObjectId == -1)
											// 车辆id为-1
											isNoObject = true;
										else
											mUserPref
													.setUserObjectid(defaultObjectId
															+ "");
									} else {
										// 如果之前选择过车,就根据用户的id找到上一次选择的车辆的id 存入到SharedPreferences
										mUserPref
												.setUserObjectid(lastObjectId);
									}
									// 保存用户Id
									mUserPref.setUserId(mUserID);
									// 保存登录方式
									mUserPref.setLoginType(user.getLogintype());
									// 登录名
									PrefUser newUser = new PrefUser();
									// 用于显示
									newUser.setUserName(user.getUserMobile());
									// 只保存加密后的密码
									newUser.setPassword(user.getUserPwd());
									// 设置运行自动登录
									mUserPref.setAllowAutoLogin(true);// 设置运行自动登录
									// The PrefUser holds only the mobile number and the digest,
									// not the plain password.
									mUserPref.setCurUser(newUser);
									mUserPref.addUser(newUser);
									// 保存 userToken 以判读登录信息是否过期
									mUserPref
											.setUserToken(user.getAuthToken());
									// 保存userType以分辨用户类型 有用
									mUserPref.setUserType("1");
									// 保存holdid方便用户版求车辆列表
									mUserPref.setUserHoldId(user.getHoldid());
									// One commit writes everything set since beginTransaction.
									// LoadPref then separately stores the mobile number that
									// initData looks up on the next start.
									mUserPref.commit();
									// 保存最后登录用户Id
									LoadPref.getInstance()
											.beginTransaction()
											.setLastLoginUserId(
													user.getUserMobile())
											.commit();
									ApiClient.setToken(user.getAuthToken());
									mHandler.sendEmptyMessage(AUTO_LOGIN_CALLBACK);

								} else {
									isAutoLoginSuccess = false;
									goAction();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// A parse or database error moves on with isAutoLoginSuccess still
								// false, which leads to the guide or the login screen.
								goAction();
							} catch (SQLException e) {
								e.printStackTrace();
								goAction();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							isAutoLoginSuccess = false;
							goAction();
						}
					}, mLoginType);
		}

	}

	protected void getUserInfo() {
		OApiClient.getUserInfo(PosOnlineApp.pThis, mUserID, mUserToken,
				textHttpResponseHandler);
	}

	/**
	 * Always finishes the splash. On success it opens the guide on the first open of this version
	 * (passing both flags), otherwise the add-vehicle screen when isNoObject is set, otherwise the
	 * main screen. On failure it opens the guide or the login screen by the same first-open rule.
	 */
	private void goAction() {
		Intent intent = new Intent();
		if (isAutoLoginSuccess) {
			// 成功了
			// 如果是第一次则进入guide 否则进入主页面
			if (isCurVerFirstOpen) {
				intent.putExtra("isAutoLoginSuccess", true);
				intent.setClass(mContext, GuideActivity.class);
				intent.putExtra("isNoObject", isNoObject);
			} else {
				if (isNoObject) {
					MyToast.getInstance(mContext).toastMsg("您还没有车辆，请添加车辆!");
					intent = new Intent(mContext, CarManAddCarActivity.class);
					intent.putExtra("isFromLogin", true);
				} else {
					intent.setClass(mContext, MainActivity.class);
					// Clearing the task makes the main screen the root, so Back leaves the app
					// instead of returning to earlier screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
			}
		} else {
			// 失败了
			// 如果是第一次则进入guide 否则进入 login
			if (isCurVerFirstOpen) {
				intent.setClass(mContext, GuideActivity.class);
			} else {
				intent.setClass(mContext, LoginActivity.class);
			}
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}
