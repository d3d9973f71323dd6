/*
 * A settings screen that shows the signed-in account and lets the user change the map refresh
 * interval, the list page size and the satellite map mode. It can also open sub-settings screens
 * and log out. initData fills the cached fields, either from the saved instance bundle or from the
 * UserPref and SettingsPref singletons. initViews then renders those fields and wires the picker
 * options. One Dialog is reused for both pickers by swapping its content view. A picker choice is
 * written to SettingsPref at once, while the satellite switch is written only in exit, and only if
 * it differs from the value loaded at start.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.icar4s.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.pref.LoadPref;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.CircleImageView;
import net.prilalio.posonline4s.widget.SimpleDialogBuilder;
import net.prilalio.posonline4s.widget.SwitchButton;

public class SettingsActivity extends BaseSlideBackActivity implements
		View.OnClickListener {
	private Context mContext;

	private CircleImageView mAvatar;
	private TextView mAccountName;
	private TextView mAccountLevel;
	private TextView mMapRefreshInterval;
	private TextView mListItemCount;
	private SwitchButton mMapSatelliteSwitchBtn;

	/**
	 * These are the tv_last_info rows inside the two picker layouts, refreshed with the saved
	 * value each time a picker opens.
	 */
	private TextView mLastMapIntervalVal;
	private TextView mLastListItemCountVal;

	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;
	private String mUserAvaterURL;
	private String mUserLevel;
	private String mUserAlias;
	private String mUserName;
	/**
	 * Selects which social platform's authorization startSSoLoginout revokes on logout: 1 is QQ, 2
	 * is WeChat and 3 is Sina, and any other value revokes nothing.
	 */
	private int mLoginType;

	private UserPref mUserPref;
	private SettingsPref mSettingsPref;

	/**
	 * These hold the last persisted values, so labels and picker text need not reread preferences.
	 * The satellite value is the baseline that exit compares against.
	 */
	private int mListItemCountSaved;
	private int mMapRefreshIntervalSaved;
	private boolean mMapSatelliteLastSaved;

	/**
	 * A single dialog serves both pickers, so only one picker can be shown at a time.
	 */
	private Dialog mDialog;
	private LinearLayout mMapRefreshIntervalDialogView;
	private LinearLayout mListItemCountDialogView;

	/**
	 * Used only by logout to delete a platform's OAuth authorization. DESCRIPTOR is a compile-time
	 * constant, so this initializer sees its value even though it is declared below.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService(DESCRIPTOR);
	public static final String DESCRIPTOR = "com.prilalio.share";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// initData must run first because initViews reads every cached field it sets.
		initData(savedInstanceState);
		initViews();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mDialog = new Dialog(mContext);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mUserPref = UserPref.getInstance();
		// When restoring, a missing key falls back to an empty string, login type 0, 10 rows, 30
		// seconds or satellite off. mSettingsPref is fetched in both branches because the picker
		// handlers write through it.
		if (savedInstanceState != null) {
			mSettingsPref = SettingsPref.getInstance();
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mUserAvaterURL = savedInstanceState.getString("mUserAvaterURL", "");
			mUserLevel = savedInstanceState.getString("mUserLevel", "");
			mUserAlias = savedInstanceState.getString("mUserAlias", "");
			mLoginType = savedInstanceState.getInt("mLoginType", 0);
			mListItemCountSaved = savedInstanceState.getInt(
					"mListItemCountSaved", 10);
			mMapRefreshIntervalSaved = savedInstanceState.getInt(
					"mMapRefreshIntervalSaved", 30);
			mMapSatelliteLastSaved = savedInstanceState.getBoolean(
					"mMapSatelliteLastSaved", false);
		} else {
			// On a fresh start, everything comes from the preference singletons.
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();
			mUserName = mUserPref.getCurUser().getUserName();
			mUserAlias = mUserPref.getUserAlias();
			mUserLevel = mUserPref.getUserLevel();
			mUserAvaterURL = mUserPref.getUserAvaterURL();

			mSettingsPref = SettingsPref.getInstance();
			mListItemCountSaved = mSettingsPref.getPageSize();
			mMapRefreshIntervalSaved = mSettingsPref.getRefreshTimeInterval();
			mMapSatelliteLastSaved = mSettingsPref.isMapSatellite();
			mLoginType = mUserPref.getLoginType();

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones initData reads when restoring.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putString("mUserAvaterURL", mUserAvaterURL);
		outState.putString("mUserAlias", mUserAlias);
		outState.putString("mUserLevel", mUserLevel);
		outState.putInt("mLoginType", mLoginType);
		outState.putInt("mListItemCountSaved", mListItemCountSaved);
		outState.putInt("mMapRefreshIntervalSaved", mMapRefreshIntervalSaved);
		outState.putBoolean("mMapSatelliteLastSaved", mMapSatelliteLastSaved);

		super.onSaveInstanceState(outState);
	}

	private void initViews() {

		setupActionBar();
		mAvatar = (CircleImageView) findViewById(R.id.user_avatar);
		mAccountName = (TextView) findViewById(R.id.tv_nickname);
		mAccountLevel = (TextView) findViewById(R.id.tv_level);
		// The placeholder covers loading, an empty URL and a failed load, and nothing is cached in
		// memory or on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_placeholder)
				.showImageForEmptyUri(R.drawable.avatar_placeholder)
				.showImageOnFail(R.drawable.avatar_placeholder)
				.cacheInMemory(false).cacheOnDisk(false).build();
		ImageLoader.getInstance()
				.displayImage(mUserAvaterURL, mAvatar, options);

		mAccountName.setText(mUserAlias);
		mAccountLevel.setText("我的等级: " + mUserLevel);

		TextView logout = (TextView) findViewById(R.id.btn_logout);
		// The logout button names the account by its alias.
		logout.setText(String.format("注销登陆(账号:%s)", mUserAlias));
		mMapRefreshInterval = (TextView) findViewById(R.id.tv_map_refresh_interval);
		mListItemCount = (TextView) findViewById(R.id.tv_list_item_count);

		mMapRefreshInterval.setText(mMapRefreshIntervalSaved + "秒");
		mListItemCount.setText(mListItemCountSaved + "行");

		mMapSatelliteSwitchBtn = (SwitchButton) findViewById(R.id.sb_map_satellite);
		mMapSatelliteSwitchBtn.setSwitch(mMapSatelliteLastSaved);

		// Each picker layout is inflated once with no parent and then reused on every open, so its
		// listeners are attached only here.
		mMapRefreshIntervalDialogView = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.layout_map_refresh_interval, null);
		mLastMapIntervalVal = (TextView) mMapRefreshIntervalDialogView
				.findViewById(R.id.tv_last_info);

		mListItemCountDialogView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_list_item_count, null);
		mLastListItemCountVal = (TextView) mListItemCountDialogView
				.findViewById(R.id.tv_last_info);

		// 初始化对话框布局
		for (int i = 1; i < mMapRefreshIntervalDialogView.getChildCount(); i++) {
			View childView = mMapRefreshIntervalDialogView.getChildAt(i);
			if (childView instanceof TextView) {
				childView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int mapInterval = Integer.parseInt(((TextView) v)
								.getText().toString());
						// The preference is committed before the cached field and label change, so
						// the screen shows what was stored.
						mSettingsPref.beginTransaction()
								.setRefreshTimeInterval(mapInterval).commit();
						mMapRefreshIntervalSaved = mapInterval;
						mMapRefreshInterval.setText(mMapRefreshIntervalSaved
								+ "秒");
						mDialog.dismiss();
					}
				});
			}
		}

		// This is the same scheme for the page size. Tapping "20" persists 20 rows and shows
		// "20行".
		for (int i = 1; i < mListItemCountDialogView.getChildCount(); i++) {
			View childView = mListItemCountDialogView.getChildAt(i);
			if (childView instanceof TextView) {
				childView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int listItemCount = Integer.parseInt(((TextView) v)
								.getText().toString());
						mSettingsPref.beginTransaction()
								.setPageSize(listItemCount).commit();
						mListItemCountSaved = listItemCount;
						mListItemCount.setText(mListItemCountSaved + "行");
						mDialog.dismiss();
					}
				});
			}
		}
	}

	@SuppressLint("InflateParams")
	private void setupActionBar() {
		// A custom title view replaces the default bar, and its right-hand button is hidden.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater in = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = in.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("设置");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void exit() {
		// The switch is written only on a change. For example, a loaded value of false with the
		// switch now on commits true, while an unchanged switch writes nothing.
		if (mMapSatelliteLastSaved != mMapSatelliteSwitchBtn.isSwitchOn()) {
			mSettingsPref.beginTransaction()
					.setMapSatellite(mMapSatelliteSwitchBtn.isSwitchOn())
					.commit();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The base class handles back navigation first, and exit then persists the satellite
		// switch.
		super.onBackPressed();
		exit();
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the cases that need it. The logout confirmation listener also
		// captures it, which is why it is created before the switch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			exit();
			break;
		case R.id.rl_map_refresh_interval:
			// The current value is shown above the choices before the dialog is displayed.
			mLastMapIntervalVal.setText("当前地图刷新时间间隔为"
					+ mMapRefreshIntervalSaved + "秒");
			mDialog.setContentView(mMapRefreshIntervalDialogView);
			mDialog.setTitle("设置地图刷新时间间隔");
			mDialog.show();
			break;
		case R.id.rl_list_item_count:
			mDialog.setContentView(mListItemCountDialogView);
			mLastListItemCountVal.setText("当前列表显示行为" + mListItemCountSaved
					+ "行");
			mDialog.setTitle("设置列表显示行数");
			mDialog.show();
			break;
		case R.id.rl_msg_notification:
			startActivity(new Intent(mContext, MessageSettingsActivity.class));
			break;
		case R.id.rl_change_pwd:
			startActivity(new Intent(mContext, UpdatePasswordActivity.class));
			break;
		case R.id.rl_change_object_name:
			intent.setClass(mContext, UpdateDeviceNameActivity.class);
			// Copies all extras this activity was started with into the device-name screen's
			// intent.
			intent.putExtras(getIntent());
			startActivity(intent);
			break;
		case R.id.rl_clear_cache:
			// The cache-clear row only shows a not-available toast.
			Toast.makeText(mContext, "暂不可用！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_about:
			startActivity(new Intent(mContext, AboutActivity.class));
			break;
		case R.id.btn_logout:
			TextView alertText = (TextView) getLayoutInflater().inflate(
					R.layout.layout_alert_dialog_view, null);
			alertText.setText("确定退出当前登录账号?");
			// Logging out asks for confirmation, and nothing changes unless the positive button is
			// pressed.
			new SimpleDialogBuilder(mContext).setTitle("温馨提示")
					.setContentView(alertText)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							PrefUser prefUser = mUserPref.getCurUser();
							// Only the stored password is blanked, so the user record and name
							// stay in preferences.
							prefUser.setPassword("");
							mUserPref.beginTransaction()
									.setUserPassword(prefUser).commit();
							// Push is stopped only while it is running.
							if (!JPushInterface.isPushStopped(mContext))
								JPushInterface.stopPush(mContext);

							// The third-party authorization is revoked asynchronously, and the
							// login screen opens without waiting for the result.
							startSSoLoginout(mLoginType);
							// Records that the next start follows a logout.
							LoadPref.getInstance().beginTransaction()
									.setLastFromLogout(true).commit();
							intent.setClass(mContext, LoginActivity.class);
							// NEW_TASK combined with CLEAR_TASK empties the back stack, so Back
							// cannot return to this signed-out screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session calls are paired, pause here and resume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// A picker still open would leak this activity's window.
		mDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Maps mLoginType to a platform, and unknown types, including 0, do nothing.
	 */
	private void startSSoLoginout(int loginType) {
		switch (loginType) {
		case 1:
			logout(SHARE_MEDIA.QQ);
			break;
		case 2:
			logout(SHARE_MEDIA.WEIXIN);
			break;
		case 3:
			logout(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}

	private void logout(final SHARE_MEDIA platform) {
		// The result only reaches the log. Status 200 counts as success, and any other status is
		// appended in brackets, so a status of 500 ends the message with "[500]".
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
						GlobalLog.E(showText);
					}
				});
	}

}
