/*
 * Shows the device detail page for one object id in a WebView that can be pulled to refresh. The
 * id comes from saved state when the activity is recreated and from the user preferences
 * otherwise. The first load shows the refresh indicator, each pull reloads the page, and the
 * WebView client ends the indicator whenever a page finishes loading.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.pref.UserPref;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 设备详情
 * 
 */
public class ObjectDetailActivity extends BaseSlideBackActivity implements
		View.OnClickListener, OnRefreshListener {

	private WebView mWebview;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Starts as true so that the indicator is shown during the first page load.
	 */
	private boolean isFirstLoad = true;
	private String mObjectId;
	String userNameandPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_object_info);
		initData(savedInstanceState);
		initViews();
	}

	private void initData(Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			// A recreated activity reuses the saved id; otherwise the id and the login string are
			// read from the preferences.
			mObjectId = savedInstanceState.getString("mObjectId", "");
		} else {
			mObjectId = UserPref.getInstance().getUserObjectid();
			userNameandPwd =  UserPref.getInstance().getUserNameAndPassword();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mObjectId", mObjectId);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		setupActionBar();

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		// Every child can start the pull, and this activity gets onRefreshStarted when a pull
		// begins.
		ActionBarPullToRefresh.from(this).allChildrenArePullable()
				.listener(this).setup(mPullToRefreshLayout);

		mWebview = (WebView) findViewById(R.id.webview);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setWebViewClient(new MyWebViewClient());
		// The indicator set here is cleared by onPageFinished once the first page has loaded.
		if (isFirstLoad) {
			mPullToRefreshLayout.setRefreshing(true);
			isFirstLoad = false;
		}
		
		// The object id is added as the ObjectId query value.
		mWebview.loadUrl("http://app.service.example/4s/4SService/Objectinfo.aspx?ObjectId=" + mObjectId);
		Log.i("url", "http://app.service.example/4s/4SService/Objectinfo.aspx?ObjectId=" + mObjectId);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load clicked links itself and not hand them to
			// another app.
			return false;
		}

		public void onPageFinished(WebView view, String url) {
			// Ends the indicator for both the first load and each pull refresh.
			mPullToRefreshLayout.setRefreshComplete();
			super.onPageFinished(view, url);
		};
	}

	private void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("设备详情");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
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

	@Override
	public void onRefreshStarted(View view) {
		// A pull reloads the page from the Network.PATH base with the same object id.
		mWebview.loadUrl(Network.PATH + "4SService/ObjectInfo.aspx?ObjectId=" + mObjectId);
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
