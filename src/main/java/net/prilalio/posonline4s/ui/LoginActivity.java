/*
 * Runs the sign-in screen: it checks the entered phone number and password, sends them through
 * ApiClient.login and handles the reply in onResponse. A successful reply is saved to the ORMLite
 * user table and to UserPref, and the auth token is handed to ApiClient. Message 2000 is then
 * posted to mHandler, which fetches the profile through OApiClient. Whatever that fetch returns,
 * message 200 saves any profile and opens either the add-car screen or the main screen.
 * Third-party sign-in goes login, getUserInfo(platform, uid), startSsoLogin and then the same
 * ApiClient.login call, reusing reqCode, the listeners and onResponse. Fields such as mTelNum,
 * mEncodedPwd, mUserID and mUserToken carry state between these steps, so their order matters.
 */
package net.prilalio.posonline4s.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.icar4s.posonline4s.baidu.R;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.api.OApiClient;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.bean.User;
import net.prilalio.posonline4s.bean.UserInfo;
import net.prilalio.posonline4s.common.SoftInputUtils;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.LoadPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.util.VersionUtils;
import net.prilalio.posonline4s.widget.MGProgressDialog;
import net.prilalio.posonline4s.widget.MyAutoCompleteTextView;
import net.prilalio.posonline4s.widget.MyToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handleLogin and startSsoLogin pass this instance to ApiClient.setListeners, so ApiClient calls
 * back onReqStart, onResponse and onErrorResponse here.
 */
public class LoginActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject>,
		ApiClient.onReqStartListener {

	public Context mContext;

	/**
	 * Chooses the branch taken in onReqStart and onResponse; both login paths set it to REQ_LOGIN
	 * before sending, and that is the only branch.
	 */
	private int reqCode = 999;

	private MGProgressDialog mProgressDialog;

	private final int REQ_LOGIN = 999;

	/**
	 * Set just before the login request and read again in onResponse to store on the saved User,
	 * so it must not change while a request is in flight.
	 */
	private String mEncodedPwd;

	private String mOriginalPwd;

	/**
	 * Taken from the login reply in onResponse and read by getUserInfo once message 2000 arrives.
	 */
	private String mUserToken;

	private final String platform = "Android";

	private String mUserID;

	private Animation shakeAnim;

	private ArrayList<String> mUserNameList;

	private List<User> mUserList;

	private MyAutoCompleteTextView actv_tel_num;

	private EditText et_pwd;

	private Button mLogin;

	public static int mPageSize = 10;

	private Intent forwardIntent;

	private UserPref mUserPref;

	/**
	 * Set to true in onResponse only when this user has no saved object id and the server sent an
	 * empty list; message 200 reads it to pick the next screen.
	 */
	private boolean isNoObject;

	private String mMobileIMEI;

	private String mTelNum;

	private UserInfo mUserInfo;

	/**
	 * The Handler is built during construction on the UI thread, so the profile step and the
	 * navigation run there. Message 2000 means login finished and the profile should be fetched;
	 * message 200 means the profile step ended, whether or not it succeeded.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// Only message 0 creates this dialog, so it can be null when 2000, 404 or 200 arrive,
		// hence the null checks.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在登录...",
						false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 2000:
				if (progressDialog != null) {
					progressDialog.setMessage("正在获取用户信息");
				}
				GlobalLog.D("handler msg 2000");
				getUserInfo();
				break;
			case 404:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// mUserInfo stays null when the profile request failed or returned another code;
				// the stored alias, level and avatar then stay as they were, and navigation still
				// happens.
				if (mUserInfo != null) {
					mUserPref.beginTransaction();
					mUserPref.setUserAlias(mUserInfo.getAlias());
					mUserPref.setUserLevel(mUserInfo.getLevel());
					mUserPref.setUserAvaterURL(mUserInfo.getPhoto());
					mUserPref.commit();
				}
				// With no object the user goes to the add-car screen with isFromLogin set and this
				// activity finishes. Otherwise MainActivity starts with NEW_TASK and CLEAR_TASK
				// flags, which drop the existing back stack.
				if (isNoObject) {
					MyToast.getInstance(mContext).toastMsg("您还没有车辆，请添加车辆!");
					forwardIntent = new Intent(mContext,
							CarManAddCarActivity.class);
					forwardIntent.putExtra("isFromLogin", true);
					startActivity(forwardIntent);
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_remain);
				} else {
					forwardIntent = new Intent(mContext, MainActivity.class);
					forwardIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(forwardIntent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_remain);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	/**
	 * Every outcome here, including HTTP failure and parse errors, posts 200, so the user always
	 * moves on. Only resultcode 200 fills mUserInfo.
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
				int resultcode = bundle.getInt("resultcode");
				GlobalLog.D("onSuccess resultcode = " + resultcode);
				if (resultcode == 200) {
					mUserInfo = (UserInfo) bundle.getSerializable("entity");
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);

		initData(savedInstanceState);

		initViews();

		addQZoneQQPlatform();
	}

	/**
	 * Must run before initViews, because the listeners it installs use mContext, shakeAnim and
	 * mUserPref.
	 */
	public void initData(Bundle savedInstanceState) {
		mContext = this;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id read here is sent with every login request, normal or third-party.
		mMobileIMEI = tm.getDeviceId();

		mProgressDialog = new MGProgressDialog(mContext);
		mProgressDialog.setCancelable(false);

		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		mUserPref = UserPref.getInstance();
	}

	private void initViews() {
		actv_tel_num = (MyAutoCompleteTextView) findViewById(R.id.input_username);
		actv_tel_num.setSelection(actv_tel_num.getText().length());
		try {
			// Only accounts with the normal login type fill the drop-down. On SQLException
			// mUserList stays null, so no adapter is set and the drop-down button does nothing.
			mUserList = User.getDao(PosOnlineApp.getHelper()).queryForEq(
					"logintype", LOGINTYPE_NORMAL);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mUserList != null) {
			mUserNameList = new ArrayList<String>();
			// mUserNameList is filled in the same order as mUserList, so an index in one points to
			// the same account in the other; the item click relies on this.
			for (User user : mUserList) {
				mUserNameList.add(user.getUserMobile());
			}
			actv_tel_num
					.setAdapter(new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line,
							mUserNameList));
		}

		actv_tel_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				String userName = (String) parent.getItemAtPosition(pos);

				if (mUserNameList != null && mUserNameList.contains(userName)) {
					// indexOf returns the first match, so if two saved accounts share a mobile
					// number, the first one's password is used.
					int userPos = mUserNameList.indexOf(userName);

					if (mUserList != null) {
						// Fills the stored plain password of the chosen account, or an empty
						// string when none is stored.
						et_pwd.setText(StringUtils.isEmpty(mUserList
								.get(userPos).getUserPwdPlain()) ? ""
								: mUserList.get(userPos).getUserPwdPlain());
					}
				}
			}
		});

		findViewById(R.id.account_select_dropdown_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mUserList != null && mUserNameList != null) {
							actv_tel_num.showDropDown();
						}
					}
				});

		et_pwd = (EditText) findViewById(R.id.input_password);

		mLogin = (Button) findViewById(R.id.login_btn);

		CheckBox cb_see_pwd = (CheckBox) findViewById(R.id.cb_see_pwd);
		cb_see_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password text and unchecked masks it; focus goes back
						// to the field afterwards.
						if (isChecked) {
							et_pwd.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							et_pwd.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
						SoftInputUtils.requestFocus(mContext, et_pwd);
					}
				});

		findViewById(R.id.home_bn_regist).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								RegisterActivity.class);
						// Request code 1 is the one onActivityResult checks for the registration
						// result.
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_remain);
					}
				});

		findViewById(R.id.tv_forget_pwd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								FindPwdActivity.class);
						startActivity(intent);
					}
				});

		et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action is handled. An empty field shakes and returns false,
				// leaving the action unconsumed; filled fields hide the keyboard and log in.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (actv_tel_num.getText().toString().equals("")) {
						actv_tel_num.startAnimation(shakeAnim);
						return false;
					} else if (et_pwd.getText().toString().equals("")) {
						et_pwd.startAnimation(shakeAnim);
						return false;
					} else {
						SoftInputUtils.hideSoftInput(mContext);
						handleLogin();
					}
				}
				return true;
			}
		});

		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actv_tel_num.getText().toString().equals("")) {
					actv_tel_num.startAnimation(shakeAnim);
				} else if (et_pwd.getText().toString().equals("")) {
					et_pwd.startAnimation(shakeAnim);
				} else {
					handleLogin();
				}
			}
		});

		// 默认填入上次登录的用户名密码
		String lastLoginedUserId = LoadPref.getInstance()
				.getLastLoginUserId();
		// The last-login id is the mobile number that onResponse stores, and it is used as the
		// table key. Only a normal-type account is prefilled with its number and stored password.
		if (!StringUtils.isEmpty(lastLoginedUserId)) {
			try {
				User lastLoginedUser = User.getDao(PosOnlineApp.getHelper())
						.queryForId(lastLoginedUserId);
				if (lastLoginedUser != null
						&& lastLoginedUser.getLogintype() == LOGINTYPE_NORMAL) {
					actv_tel_num.setText(lastLoginedUser.getUserMobile());
					actv_tel_num
							.setSelection(actv_tel_num.getText().length());
					et_pwd.setText(lastLoginedUser.getUserPwdPlain());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving this screen with Back stops JPush if it is still running.
		if (!JPushInterface.isPushStopped(mContext)) {
			JPushInterface.stopPush(mContext);
		}
	}

	/**
	 * The buttons already check for empty fields; this repeats the checks with toasts. It then
	 * hashes the password with MD5 and sends the normal-type login.
	 */
	private void handleLogin() {
		mTelNum = actv_tel_num.getText().toString();
		mOriginalPwd = et_pwd.getText().toString();
		if (StringUtils.isEmpty(actv_tel_num.getText())) {
			MyToast.getInstance(mContext).toastMsg(
					R.string.account_check_info_act_error_null);
			SoftInputUtils.requestFocus(mContext, actv_tel_num);
		} else if (mOriginalPwd.length() == 0) {
			MyToast.getInstance(mContext).toastMsg(
					R.string.account_check_info_password_error_null);
			SoftInputUtils.requestFocus(mContext, et_pwd);
		} else {
			mEncodedPwd = CryptoUtils.MD5Encode(mOriginalPwd);
			reqCode = REQ_LOGIN;
			ApiClient.setListeners(this, this, this);
			ApiClient.login(mTelNum, mEncodedPwd, mMobileIMEI,
					mContext.getPackageName(), VersionUtils.getVersionNameStr(),
					platform, LOGINTYPE_NORMAL);
		}
	}

	@Override
	public void onReqStart() {
		// The dialog text is reset on each request, and show is skipped when it is already
		// visible, so repeated requests do not stack dialogs.
		if (reqCode == REQ_LOGIN) {
			// 正在登录..
			mProgressDialog.setMessage(getText(R.string.login_loading)
					.toString());
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// 响应中含有登录令牌，只记录错误码
		Log.d("response", "error=" + response.optString("error"));
		// An error value of 0 is success; any other value dismisses the dialog and shows the
		// server's reason.
		switch (reqCode) {
		case REQ_LOGIN:
			try {
				if (response.has("error")) {
					if (response.getInt("error") == 0) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						// The result object is mapped onto User by fastjson. The password fields
						// are not from the server; they come from this activity's last request.
						User user = JSON.parseObject(response
								.getJSONObject("result").toString(),
								User.class);
						user.setUserPwd(mEncodedPwd);
						user.setUserPwdPlain(mOriginalPwd);
						int defaultObjectId = -1;

						// objectId holds a JSON array of strings, and its first entry becomes the
						// default. For example, ["17","23"] gives 17, and [] leaves -1.
						List<String> objectIds = JSON.parseArray(
								user.getObjectId(), String.class);
						if (objectIds.size() > 0) {
							defaultObjectId = Integer.parseInt(objectIds.get(0));
						} else {
							defaultObjectId = -1;
						}

						mUserToken = user.getAuthToken();
						mUserID = user.getUserId() + "";

						// 存入数据库
						Dao<User, String> userDao = User
								.getDao(PosOnlineApp.getHelper());
						// The mobile is overwritten with the typed number, which is the key
						// queryForId checks, so a repeat login updates the row instead of adding
						// one.
						user.setUsername(mTelNum);
						user.setUserMobile(mTelNum);
						if (userDao.queryForId(mTelNum) != null) {
							userDao.update(user);
						} else {
							userDao.createIfNotExists(user);
						}
						// Builds a query-style credential string with spaces encoded. For example,
						// number "138 0000" and digest ab give "UserName=138%200000&Pwd=ab".
						String userAndPwd = ("UserName=" + user.getUserMobile()
								+ "&Pwd=" + user.getUserPwd()).replace(" ", "%20");

						// All UserPref writes below take effect together at commit.
						mUserPref.beginTransaction();
						mUserPref.setUserNameAndPassword(userAndPwd);
						// A saved per-user object id takes priority over the server default. With
						// no saved id and a default of -1, no object is set and isNoObject decides
						// the next screen.
						String lastObjectId = mUserPref
								.getUserLastObjectId(mUserID);
						if (lastObjectId.equals("")) {
							if (defaultObjectId == (-1)) {
								isNoObject = true;
							} else {
								mUserPref
										.setUserObjectid(defaultObjectId + "");
							}
						} else {
							mUserPref.setUserObjectid(lastObjectId);
						}
						mUserPref.setUserId(mUserID);
						mUserPref.setLoginType(user.getLogintype());
						mUserPref.setUserHoldId(user.getHoldid());
						PrefUser newUser = new PrefUser();
						newUser.setUserName(user.getUserMobile());
						newUser.setPassword(user.getUserPwd());
						mUserPref.setAllowAutoLogin(true);
						mUserPref.setCurUser(newUser);
						mUserPref.addUser(newUser);
						mUserPref.setUserToken(user.getAuthToken());
						mUserPref.setUserType("1");
						mUserPref.commit();

						// The stored mobile is what initViews reads the next time to prefill the
						// form.
						LoadPref.getInstance().beginTransaction()
								.setLastLoginUserId(user.getUserMobile())
								.commit();
						// 设置token
						ApiClient.setToken(user.getAuthToken());

						GlobalLog.D("login complete send msg 2000");

						// 登录完成，进入正题
						mHandler.sendEmptyMessage(2000);
					} else {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						MyToast.getInstance(mContext).toastMsg(
								response.has("error") ? response.getString(
										"reason") : getText(
										R.string.bad_network).toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// JSON and database failures reuse onErrorResponse(null); it ignores its argument,
				// dismisses the dialog and shows the bad-network toast.
				onErrorResponse(null);
			} catch (SQLException e) {
				e.printStackTrace();
				onErrorResponse(null);
			}
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		MyToast.getInstance(mContext).toastMsg(
				getText(R.string.bad_network).toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration returns result code 1 with the new UserName extra; the password is cleared
		// so the user types it.
		if (requestCode == 1 && resultCode == 1) {
			actv_tel_num.setText(data.getExtras().get("UserName").toString());
			et_pwd.setText("");
		}
	}

	protected void getUserInfo() {
		// Uses mUserID and mUserToken from onResponse, so it is only meaningful after a successful
		// login reply.
		OApiClient.getUserInfo(PosOnlineApp.pThis, mUserID, mUserToken,
				textHttpResponseHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent onPause and onResume are paired across the activity's visible lifetime.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself hides the keyboard; the event still goes to
		// the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoftInputUtils.hideSoftInput(mContext);
		}
		return super.onTouchEvent(event);
	}

	// —————————————————————————————————————————————————第三方平台操作——————————————————————————————————————————————
	public static final int LOGINTYPE_NORMAL = 0; // 普通账户登录类型
	/**
	 * These codes are stored on User and sent with the login request; initViews only lists and
	 * prefills LOGINTYPE_NORMAL accounts.
	 */
	public static final int LOGINTYPE_QQ = 1; // qq登录
	public static final int LOGINTYPE_WEIXIN = 2; // 微信登录
	public static final int LOGINTYPE_SINA = 3; // 新浪登录

	public static final String DESCRIPTOR = "com.prilalio.share";

	/**
	 * One social service instance, looked up by DESCRIPTOR, is shared by login, getUserInfo and
	 * logout. addQZoneQQPlatform registers its platforms in onCreate, before any button can use
	 * them.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService(DESCRIPTOR);

	// 显示进度条
	private void showProgressDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	// 关闭进度条
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 授权。如果授权成功，则获取用户信息 </br>
	 */
	private void login(final SHARE_MEDIA platform) {
		// WEIXIN shows no progress dialog at start. The error, cancel and empty-uid paths all
		// dismiss the dialog, so it is not left showing.
		mController.doOauthVerify(mContext, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				if (platform != SHARE_MEDIA.WEIXIN) {
					showProgressDialog();
				}
				GlobalLog.E("授权开始");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				dismissProgressDialog();
				GlobalLog.E("授权错误");
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				GlobalLog.E("授权完成");
				// 获取uid
				final String uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					// uid不为空，获取用户信息
					getUserInfo(platform, uid);
					Log.d("TAG", "uid=" + uid);
				} else {
					dismissProgressDialog();
					Toast.makeText(mContext, "授权失败...", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				dismissProgressDialog();
				GlobalLog.E("授权取消");
			}
		});
	}

	/**
	 * 获取授权平台的用户信息</br>
	 */
	private void getUserInfo(final SHARE_MEDIA platform, final String uid) {
		// The login type is worked out before the async call, so the callback uses the platform
		// that was asked for.
		final int logintype = getLoginType(platform);
		GlobalLog.E("获取用户信息");
		mController.getPlatformInfo(mContext, platform,
				new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
						GlobalLog.E("获取用户信息开始");
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						GlobalLog.E("获取用户信息完成");
						dismissProgressDialog();
						if (info != null) {
							Log.d("TAG", info.toString());
							// When the profile map has no uid, the uid from authorization is put
							// in, because startSsoLogin reads it for non-WEIXIN platforms.
							if (info.get("uid") == null) {
								// 微信登录获取不到uid
								info.put("uid", uid);
							}
							startSsoLogin(info, logintype);
						} else {
							Toast.makeText(mContext, "获取第三方信息失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 获取登录类型
	 * 
	 * @param platform
	 *            登录平台
	 * @return
	 */
	private int getLoginType(SHARE_MEDIA platform) {
		// Any platform other than QQ, WEIXIN or SINA falls back to LOGINTYPE_NORMAL.
		int type = LOGINTYPE_NORMAL;
		if (platform == SHARE_MEDIA.QQ) {
			type = LOGINTYPE_QQ;
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			type = LOGINTYPE_WEIXIN;
		} else if (platform == SHARE_MEDIA.SINA) {
			type = LOGINTYPE_SINA;
		}
		return type;
	}

	/**
	 * 第三方登录
	 * 
	 * @param info
	 *            第三方平台返回的用户信息
	 * @param logintye
	 *            QQ登录（LOGINTYPE_QQ）、微信登录（LOGINTYPE_WEIXIN）、新浪登录（LOGINTYPE_SINA）
	 */
	private void startSsoLogin(final Map<String, Object> info,
			final int logintye) {
		// Sets the same reqCode and listeners as handleLogin, so the reply goes through the same
		// onResponse, which stores the account under mTelNum.
		reqCode = REQ_LOGIN;
		ApiClient.setListeners(this, this, this);
		String name;
		String avatar;
		mOriginalPwd = String.valueOf(123456);
		mEncodedPwd = CryptoUtils.MD5Encode(mOriginalPwd);
		// WEIXIN reads openid, nickname and headimgurl; other platforms read uid, screen_name and
		// profile_image_url. A missing key makes toString throw a NullPointerException.
		if (logintye == LOGINTYPE_WEIXIN) {
			mTelNum = info.get("openid").toString();
			name = info.get("nickname").toString();
			avatar = info.get("headimgurl").toString();

		} else {
			mTelNum = info.get("uid").toString();
			name = info.get("screen_name").toString();
			avatar = info.get("profile_image_url").toString();
		}
		ApiClient.login(mTelNum, mEncodedPwd, mMobileIMEI,
				mContext.getPackageName(), VersionUtils.getVersionNameStr(),
				platform, logintye, name, avatar);

	}

	/**
	 * 删除OAuth授权信息</br>
	 */
	@SuppressWarnings("unused")
	private void logout(final SHARE_MEDIA platform) {
		// On completion it shows success when status is 200, and otherwise a failure text that
		// includes the status.
		mController.deleteOauth(mContext, platform,
				new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						String showText = "解除" + platform.toString() + "平台授权成功";
						if (status != 200) {
							showText = "解除" + platform.toString() + "平台授权失败["
									+ status + "]";
						}
						Toast.makeText(mContext, showText, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Maps the three social buttons to login with their platform; other view ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_sina:
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.login_qq:
			login(SHARE_MEDIA.QQ);
			break;
		case R.id.login_wechat:
			login(SHARE_MEDIA.WEIXIN);
			break;
		default:
			break;
		}
	}

	/**
	 * @功能描述 : 添加QQ、QQ空间、新浪和微信平台支持
	 */
	private void addQZoneQQPlatform() {
		// QQ and QZone share the same app id and key from resources; WEIXIN uses its own id and
		// secret.
		String QQAppid = this.getString(R.string.qq_appid);
		String QQAppkey = this.getString(R.string.qq_appkey);

		// 添加QQ支持，并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, QQAppid,
				QQAppkey);
		qqSsoHandler.setTargetUrl("http://www.vendor.example/");
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, QQAppid,
				QQAppkey);
		qZoneSsoHandler.addToSocialSDK();

		// 添加新浪授权
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(mContext);
		sinaSsoHandler.setTargetUrl("http://www.vendor.example/");
		sinaSsoHandler.addToSocialSDK();

		// 添加微信登录
		String weixinAppid = this.getString(R.string.weixin_appid);
		String weixinSecret = this.getString(R.string.weixin_secret);
		UMWXHandler wxHandler = new UMWXHandler(mContext, weixinAppid,
				weixinSecret);
		wxHandler.addToSocialSDK();
	}

}
