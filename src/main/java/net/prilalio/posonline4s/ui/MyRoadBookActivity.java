/*
 * Shows the user's road books as a paged list that is fetched on worker threads. The first resume
 * loads page 1 behind a progress dialog. After that, pull-down reloads page 1 and scrolling to the
 * end asks for the next page. Each LoadRoadBooks thread calls ObjectList.getRoadbookList and
 * reports back to mHandler with codes 0, 200, 404 or 3200, leaving the fetched page in tmpBookList
 * or the error text in errReason. The handler merges pages into bookList, which backs the adapter,
 * and closes the dialog or the pull indicator. If the public static isNeedUpdate is true at a
 * later resume, a pull-down refresh starts.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.ListViewRoadBookAdapter;
import net.prilalio.posonline4s.widget.PullToRefreshBase;
import net.prilalio.posonline4s.widget.PullToRefreshListView;

public class MyRoadBookActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Passed unchanged as the last argument of every getRoadbookList call made by LoadRoadBooks.
	 */
	private static final boolean GET_MY_ROADBOOK = false;
	/**
	 * Only looked at on resumes after the first; it is reset to false here in initData and again
	 * after it triggers a refresh.
	 */
	public static boolean isNeedUpdate;
	private UserPref mUserPref;
	private ImageLoader mImageLoader;
	private String mUserAndPwd;
	private String mUserId;
	private String errReason;
	private Context mContext;
	private LoadRoadBooks loadRoadBooks;
	/**
	 * mPage starts at 1, goes up by one on each pull-up and back down when that pull-up fails;
	 * mRecords is the page size, fixed at 10.
	 */
	private int mPage, mRecords;
	private SimpleDateFormat mDateFormat;// 下拉刷新显示的时间
	private String loginedUserName;
	/**
	 * Stays true only until the first onResume starts its load, so later loads are created with
	 * false and skip the progress dialog.
	 */
	private boolean isFirst = true;
	/**
	 * Tells the handler whether a fetched page is appended (true) or replaces the whole list
	 * (false).
	 */
	private boolean isPullUp = false;
	/**
	 * bookList is the list given to the adapter; tmpBookList is written by the worker thread just
	 * before it sends code 200 and read by the handler.
	 */
	private RoadBookList bookList;
	private RoadBookList tmpBookList;
	private ListViewRoadBookAdapter adapter;

	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_rdb_list;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalLog.D("MyRoadBookActivity oncreat.");
		setContentView(R.layout.activity_my_roadbook);
		initData(savedInstanceState);
		initViews();
	}

	@SuppressLint("SimpleDateFormat")
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		mImageLoader = ImageLoader.getInstance();
		bookList = new RoadBookList();
		mPage = 1;
		mRecords = 10;
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		isNeedUpdate = false;
		if (null != savedInstanceState) {
			// Restores the values that onSaveInstanceState stored, so a recreated activity reuses
			// the same login string and id.
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserId = savedInstanceState.getString("mUserId", "");
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserId = mUserPref.getUserID();
		}
		// Takes the text between the first '=' and the first '&', e.g. "name=bob&pwd=x" gives
		// "bob"; the first field must contain '=' or the index [1] fails.
		loginedUserName = mUserAndPwd.split("&")[0].split("=")[1];
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserId", mUserId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		
		// The first resume loads page 1 with the dialog; later resumes reload only when
		// isNeedUpdate asks for it.
		if (isFirst) {
			isPullUp = false;
			loadRoadBooks = new LoadRoadBooks(true, mPage, mRecords);
			loadRoadBooks.start();
			isFirst = false;
		} else {
			if (isNeedUpdate) {
				// 开始加载最新数据
				mPullRefreshListView.doPullRefreshing(true, 200L);
				// Cleared right away so that returning to this screen again does not trigger a
				// second refresh.
				isNeedUpdate = false;
			}
		}
	}

	private void initViews() {
		setupActionBar();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_rdb_list);
		lv_rdb_list = mPullRefreshListView.getRefreshableView();
		lv_rdb_list.setVerticalScrollBarEnabled(false);
		lv_rdb_list.setDivider(null);
		// Pull-down refresh stays on, the pull-up gesture is off, and loading more by scrolling to
		// the end is on instead.
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always restarts at page 1 and marks the result as a
						// replacement for the list.
						mPage = 1;
						isPullUp = false;
						loadRoadBooks = new LoadRoadBooks(isFirst, mPage,
								mRecords);
						loadRoadBooks.start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the fetch; case 404 in the handler rolls it
						// back if the fetch fails.
						mPage++;
						isPullUp = true;
						loadRoadBooks = new LoadRoadBooks(isFirst, mPage,
								mRecords);
						loadRoadBooks.start();
					}
				});
		// bookList is handed to the adapter here, and the handler later changes bookList and calls
		// notifyDataSetChanged on this adapter.
		adapter = new ListViewRoadBookAdapter(mContext, bookList, mImageLoader,
				mUserPref.getUserAvaterURL());
		lv_rdb_list.setAdapter(adapter);
	}

	private void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple2_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("我的路书");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	protected void onDestroy() {
		if (null != mImageLoader) {
			mImageLoader.clearMemoryCache();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Drops pending worker messages so none of them runs against the views or shows a dialog
		// after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish(); // 返回
			break;
		case R.id.ab_menu_right_btn: {
			startActivity(new Intent(mContext, RoadBookCreateActivity.class));
		}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only sent by a load that was created with isFirst true.
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在加载...",
						false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				break;
			case 200:
				// A showing dialog means this was the first load; otherwise it was a pull or
				// scroll load, whose indicator is ended instead.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				// Page 1 replaces the list and later pages are appended to it, e.g. page 2 adds up
				// to 10 rows after the first 10.
				if (!isPullUp) {
					bookList.clear();
				}
				bookList.addAll(tmpBookList);
				adapter.notifyDataSetChanged();
				if (!isPullUp) {
					// Page 1 replaced the list, so scroll-loading is turned back on. Only code
					// 3200 turns it off.
					mPullRefreshListView.setHasMoreData(true);
				}
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				// A failed pull-up gives its page back, so the next one asks for it again.
				if (isPullUp) {
					mPage--;
				}
				UIHelper.ToastMessage(mContext, errReason);
				break;
			// Code sent by LoadRoadBooks when the server answers 30012; it turns scroll-loading
			// off until a page-1 success turns it back on.
			case 3200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				mPullRefreshListView.setHasMoreData(false);
				break;
			}
		}
	};

	/**
	 * Stamps the pull label with the current time and ends both the pull-down and the pull-up
	 * indicators, whichever one is active.
	 */
	private void refreshComplete() {
		if (mPullRefreshListView != null) {
			String strSequeryTime = formatDateTime(System.currentTimeMillis());
			mPullRefreshListView.setLastUpdatedLabel(strSequeryTime);
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
		}
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; any other time is shown as month-day hour:minute.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * 路书列表信息
	 */
	private class LoadRoadBooks extends Thread {
		/**
		 * Copies taken at construction, so later changes to the activity's mPage do not affect a
		 * thread that is already running.
		 */
		private boolean mIsFirst;
		private int mPage, mRecords;

		public LoadRoadBooks(boolean isFirst, int page, int records) {
			this.mIsFirst = isFirst;
			this.mPage = page;
			this.mRecords = records;
		}

		@Override
		public void run() {
			Looper.prepare();

			// Only a first load asks the handler to show the blocking dialog.
			if (mIsFirst) {
				mHandler.sendEmptyMessage(0);
			}
			int resultcode;
			Bundle bundle = null;
			// 获取我的路书信息
			try {
				bundle = ObjectList.getRoadbookList(mUserAndPwd, mUserId,
						mPage, mRecords, GET_MY_ROADBOOK);
			} catch (AppException e) {
				e.printStackTrace();
			}
			// A null bundle, which also covers the case where AppException was caught, is reported
			// as 404 with a fixed message.
			if (bundle != null) {
				resultcode = bundle.getInt("resultcode");
				// 200 delivers the page, 30012 means there are no more pages, and any other code
				// carries its text under "reason".
				if (resultcode == 200) {
					tmpBookList = (RoadBookList) bundle
							.getSerializable("roadBookList");
					mHandler.sendEmptyMessage(200);
				} else if (resultcode == 30012) {
					// 没有更多数据
					mHandler.sendEmptyMessage(3200);
				} else {
					errReason = bundle.getString("reason");
					mHandler.sendEmptyMessage(404);
				}
			} else {
				errReason = "服务器返回信息有误";
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
