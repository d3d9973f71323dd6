/*
 * Shows a statistics page in a WebView, with pull-to-refresh reloading it. The address depends on
 * the stored user type. Type "1" loads a report page with the saved UserName/Pwd query appended,
 * and any other type loads an object-info page for the vehicle currently selected in MainActivity.
 * The credentials and type come from UserPref on first creation and from the saved state on
 * recreation.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.pref.UserPref;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class StatisticalReportActivity extends BaseSlideBackActivity implements
		View.OnClickListener, OnRefreshListener {
	private WebView mWebview;
	private UserPref mUserPref;
	private String mUserAndPwd;
	private PullToRefreshLayout mPullToRefreshLayout;
	private boolean isFirstLoad = true;
	private String mUserType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistical_report);
		initData(savedInstanceState);
		initViews();
	}

	/**
	 * Restored values fall back to an empty string, so a missing type selects the object-info
	 * address.
	 */
	private void initData(Bundle savedInstanceState) {
		mUserPref = UserPref.getInstance();
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType","");
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
		}
	}

	/**
	 * The credentials and type are saved so a recreated screen builds the same address without
	 * reading preferences again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		setupActionBar();
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		// 设置下拉刷新的监听器
		ActionBarPullToRefresh.from(this).allChildrenArePullable()
				.listener(this).setup(mPullToRefreshLayout);
		mWebview = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false); // 屏蔽放大缩小
		settings.setBuiltInZoomControls(false);
		mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebview.setWebViewClient(new myWebViewClient());
		// isFirstLoad is true for every new instance, so the refresh indicator shows during each
		// initial load. onPageFinished turns it off.
		if (isFirstLoad) {
			mPullToRefreshLayout.setRefreshing(true);
			isFirstLoad = false;
		}
		String url;
		// SplashActivity's auto login always stores type "1". The other branch reads the static
		// MainActivity.mObject, so that object must be set before this screen opens.
		if (mUserType.equals("1")) {
			url = new StringBuilder(Network.PATH).append(
					"UserReport/default.aspx?").append(mUserAndPwd).toString();
		} else {
			url = new StringBuilder(Network.PATH).append(
					"4SService/ObjectInfo.aspx?ObjectId=").append(
					MainActivity.mObject.mObjectID).toString();
		}
		mWebview.loadUrl(url);
	}

	/** 设置actionbar的样式 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		TextView title = ((TextView) v.findViewById(R.id.ab_title));
		title.setText("统计报表");
		TextView rightBtn = ((TextView) v.findViewById(R.id.ab_menu_right_btn));
		rightBtn.setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {

			// Ends the spinner for both the initial load and each pull-to-refresh, since both go
			// through loadUrl.
			mPullToRefreshLayout.setRefreshComplete();
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow links itself instead of handing them to
			// another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Rebuilds the same address as initViews rather than calling reload, so the current type and
	 * vehicle id are used.
	 */
	@Override
	public void onRefreshStarted(View view) {
		String url;
		if (mUserType.equals("1")) {
			url = new StringBuilder(Network.PATH).append(
					"UserReport/default.aspx?").append(mUserAndPwd).toString();
		} else {
			url = new StringBuilder(Network.PATH)
					.append("4SService/ObjectInfo.aspx?ObjectId=")
					.append(MainActivity.mObject.mObjectID).toString();
		}
		mWebview.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
