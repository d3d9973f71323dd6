/*
 * Shows one message on a Baidu map. onCreate reads the login and message type, places a marker at
 * the message's coordinates and starts two background jobs. For alarm messages (type "4"), a
 * GetEfenceTask thread fetches the fence for the given polygon and alarm type. It stores the
 * result in mEfenceInfo or an error in mErrMsg, then signals mHandler with 0, 200 or 404, so the
 * progress dialog and the circle overlay are handled on the UI thread. Meanwhile
 * AsyncGetLocationDesc turns the lat and lon fields into an address for tv_poiadress, and the
 * lifecycle callbacks forward pause, resume and destroy to the MapView.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.EfenceInfo;
import net.prilalio.posonline4s.common.FileWriteReadCellection;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	PosOnlineApp app;
	private Bundle bundle;
	private Context mContext;
	private TextView tv_poiname, tv_poiadress, tv_phone, tv_time;
	private ImageView iv_left, iv_right;
	/**
	 * Filled by initMark with ten ids counting up from icon_marka's id.
	 */
	int[] mark;
	private MyToast mToast;
	/**
	 * Restored from the saved-state bundle when there is one, otherwise read from UserPref and the
	 * launching intent; mAlarmTypeID and mPolygonID are set only for message type "4".
	 */
	private String mUserAndPwd, mUserType, mAlarmTypeID, mPolygonID, mMsgType, mObjectId;
	private GetEfenceTask mGetEfenceTask;
	private String mErrMsg;
	private EfenceInfo mEfenceInfo;
	public MapView mMapView;
	public BaiduMap mBaiduMap;
	public UiSettings mUiSettings;
	Marker mCarMarker;
	/**
	 * Stay 0 until the intent's coordinates parse, and are read later by AsyncGetLocationDesc on
	 * its worker thread.
	 */
	double lat = 0, lon = 0;
	private NumberFormat nf;
	/**
	 * Name of the stored file whose JSON array getCellectJson extends.
	 */
	private static final String fileName = "MyCellection.txt";
	private ArrayList<HashMap<String, Object>> poiarraylist;
	/**
	 * Static, so the last resolved address is shared by every instance until the next lookup
	 * overwrites it.
	 */
	public static String newPos = "";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PosOnlineApp) getApplication();
		setContentView(R.layout.activity_message_detail);
		// initData must run before the checks below because it sets mMsgType, initMapView before
		// showMarker because that adds to mBaiduMap, and initViews before the bundle is read
		// because it supplies the TextViews written there.
		initData(savedInstanceState);
		initMapView();
		initViews();
		bundle = getIntent().getExtras();
		if (bundle != null) {
			tv_poiname.setText(bundle.getString("Titile"));
			if (mMsgType.equals("4")) {// 报警消息
				mAlarmTypeID = bundle.getString("AlarmTypeID");
				mPolygonID = bundle.getString("PolygonID");
			} else {
				tv_poiadress.setText("");
			}
			tv_time.setText(bundle.getString("Time"));
			try {
				// A non-numeric string jumps to the first catch before showMarker, so no marker is
				// added and any coordinate not yet parsed stays 0.
				lat = Double.parseDouble(bundle.getString("Lat"));
				lon = Double.parseDouble(bundle.getString("Lon"));
				LatLng position = LatlngFactory.ConvertFormLatLng(lat, lon);
				showMarker(position);
			} catch (NumberFormatException e) {
				Toast.makeText(mContext, "未能获取到车辆坐标.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		// The fence request runs on its own thread; its outcome reaches the UI only through
		// mHandler.
		if (mMsgType.equals("4")) {// 报警消息，获取绘制围栏信息
			String action = "get";
			mGetEfenceTask = new GetEfenceTask(mUserAndPwd, mUserType, action, mPolygonID, mAlarmTypeID);// 参数依次为登陆信息，用户类型，动作(查询电子围栏：get)，围栏ＩＤ和报警类型ID
			mGetEfenceTask.start();
		}
		// Started for every message type; if the coordinates did not parse, the lookup is made
		// with "0.0" and "0.0".
		AsyncGetLocationDesc getLocationDesc = new AsyncGetLocationDesc();
		getLocationDesc.execute((Void) null);
	}

	/**
	 * 初始化地图控件
	 */
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.mMapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 地图放大比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
	}

	private void showMarker(LatLng latlng) {
		// 添加覆盖物
		BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		OverlayOptions ooA = new MarkerOptions().position(latlng).icon(bdA).draggable(true);
		mCarMarker = (Marker) mBaiduMap.addOverlay(ooA);
		// 地图自移至覆盖物中心
		MapStatus mMapStatus = new MapStatus.Builder().target(latlng).zoom(15f).build();

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// Animated so the map moves to the marker; zoom 15 matches the level set in initMapView.
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}

	/**
	 * 初始化上下文及基本数据
	 * 
	 * @param savedInstanceState
	 *            用户状态保存的实例
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		// At most one fraction digit with Chinese number conventions, e.g. 12.345 formats as
		// "12.3".
		nf = NumberFormat.getNumberInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(1);
		mToast = MyToast.getInstance(mContext);
		mToast.setGravity(Gravity.CENTER, 0, 0);

		// 如果应用程序被系统kill掉，则重新启动则通过用户保存的状态数据来初始化状态信息
		if (savedInstanceState != null) {
			// Empty strings are the fallback when a key is absent from the saved bundle.
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mMsgType = savedInstanceState.getString("mMsgType", "");
		} else {// 否则从UserPrefs中取数据；
			UserPref userPref = UserPref.getInstance();
			mUserAndPwd = userPref.getUserNameAndPassword();// 当前用户名和密码
			mUserType = userPref.getUserType();// 用户类别
			mObjectId = userPref.getUserObjectid();// 当前用户的ObjectId
			mMsgType = getIntent().getStringExtra("msgType");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These four keys must match the ones initData reads back; the alarm ids and coordinates
		// are not saved and come again from the intent extras.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putString("mMsgType", mMsgType);

		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_poiname = (TextView) findViewById(R.id.tv_poiname);
		tv_poiadress = (TextView) findViewById(R.id.tv_poiadress);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		initMark();
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		// Hides the default icon so the inflated custom view, with a fixed title and the
		// right-hand button hidden, fills the bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		TextView tv_title = (TextView) v.findViewById(R.id.ab_title);
		tv_title.setText("消息详情");

		TextView ab_menu_right_btn = (TextView) v.findViewById(R.id.ab_menu_right_btn);
		ab_menu_right_btn.setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		actionBar.setCustomView(v, layout);
	}

	private void initMark() {
		mark = new int[10];
		int frist = R.drawable.icon_marka;
		for (int i = 0; i < 10; i++) {
			mark[i] = frist + i;
		}
	}

	/**
	 * Appends item to the JSON array stored in fileName by dropping the last character, the
	 * closing bracket, and closing the array again: stored "[a]" with item "b" gives "[a,b]", and
	 * null or empty content gives "[b]". The file is only read here.
	 */
	public String getCellectJson(String item) {
		String nativeJson = FileWriteReadCellection.readFile(this, fileName);
		if (nativeJson != null && !nativeJson.equals("")) {
			nativeJson = nativeJson.substring(0, nativeJson.length() - 1) + "," + item + "]";
		} else {
			nativeJson = "[" + item + "]";
		}
		return nativeJson;
	}

	private void setValue(int index, ArrayList<HashMap<String, Object>> poiarraylist) {
		if (poiarraylist.size() > index) {
			HashMap<String, Object> map = poiarraylist.get(index);

		}
	}

	/**
	 * Fetches one electronic fence off the UI thread and hands back results through mEfenceInfo
	 * and mErrMsg, which are set before the matching message is sent so the handler sees them.
	 */
	private class GetEfenceTask extends Thread {
		private String userAndPwd;
		private String userType;
		private String action, areaid, alarmTypeID;

		public GetEfenceTask(String userAndPwd, String userType, String action, String areaid, String alarmTypeID) {
			super();
			this.userAndPwd = userAndPwd;
			this.userType = userType;
			this.action = action;
			this.areaid = areaid;
			this.alarmTypeID = alarmTypeID;
		}

		@Override
		public void run() {
			// Sent before the network call so the progress dialog appears while the request is in
			// flight.
			mHandler.sendEmptyMessage(0);// 发送开始显示进度条的通知
			Bundle data = ObjectList.getEfenceInfo(userAndPwd, userType, action, areaid, alarmTypeID);
			if (data == null) {
				mErrMsg = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			} else {
				// Only Result 1 counts as success; any other code gets the same message as a null
				// response.
				if (data.getInt("Result") == 1) {
					mEfenceInfo = (EfenceInfo) data.getSerializable("Entity");
					mHandler.sendEmptyMessage(200);
				} else {
					mErrMsg = "网络不给力啊!";
					mHandler.sendEmptyMessage(404);
				}
			}
		}
	}

	/**
	 * Built on the main thread while the activity is constructed, so each callback runs on the UI
	 * thread and may touch views and the dialog.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog is kept in the activity so the 200 and 404 cases and onDestroy can
				// dismiss it.
				progressDialog = ProgressDialog.show(mContext, "", "围栏数据加载中...");
				break;
			case 200:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				updateUI();
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				mToast.toastMsg(mErrMsg);
				break;
			default:
				break;
			}

			return true;
		}
	});

	/**
	 * Runs only after message 200, when mEfenceInfo holds the fence; draws a circle of the fence
	 * radius with a translucent fill and a more opaque outline.
	 */
	private void updateUI() {
		// 围栏中心为GPS坐标，先转换再画圆
		LatLng ll = LatlngFactory.ConvertFormLatLng(mEfenceInfo.lat, mEfenceInfo.lon);
		mBaiduMap.addOverlay(new CircleOptions().center(ll).radius(mEfenceInfo.radius).fillColor(0x330000FF).stroke(new Stroke(2, 0xAA0000FF)));
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Drops the messages queued so far so they do not run against the destroyed activity; the
		// map view is torn down after that.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.iv_left:
			// index moves through poiarraylist between 0 and its size minus 1; with three entries
			// and index 2, a right click leaves it unchanged.
			if (index > 0) {
				index--;
				setValue(index, poiarraylist);
			}
			break;
		case R.id.iv_right:
			if (poiarraylist != null && index < poiarraylist.size() - 1) {
				index++;
				setValue(index, poiarraylist);
			}
			break;
		default:
			break;
		}
	}

	private int index = 0;

	/**
	 * Turns the current lat and lon into an address on a background thread and shows it when done.
	 */
	public class AsyncGetLocationDesc extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Placeholder text that stays if the lookup returns null or an empty string.
			tv_poiadress.setText("解析地址中...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			newPos = ObjectList.getAddrDescByCoordinate(lat + "", lon + "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (newPos != null && !"".equals(newPos)) {
				if (mMsgType.equals("4")) {// 报警消息
					// For alarm messages the vehicle number from the bundle and the address fill
					// the alarm_ex_content template, which is rendered as HTML.
					tv_poiadress.setText(Html.fromHtml(String.format(getString(R.string.alarm_ex_content), bundle.getString("VehicleNum"), newPos)));
				} else {
					tv_poiadress.setText(newPos);
				}
			}
		}

	}

}
