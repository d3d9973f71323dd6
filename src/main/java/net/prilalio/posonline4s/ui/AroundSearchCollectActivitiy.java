/*
 * Lists the points of interest saved in the local POI store, each with its distance from a
 * reference location, and lets the user open one, navigate to it or erase them all. initData fixes
 * the reference location before loadSC runs, because loadSC measures every row against it. loadSC
 * rebuilds the static arraylist that SCAdatper renders, and it runs again when the detail screen
 * returns. Clearing is confirmed in a dialog, then deletes from the store and empties the
 * in-memory list.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.bean.CollectPoiInfo;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.pref.PoiDBPref;
import net.prilalio.posonline4s.util.GlobalLog;

public class AroundSearchCollectActivitiy extends BaseSlideBackActivity
		implements View.OnClickListener {
	private ListView lv_sc;
	private static final String fileName = "MyCellection.txt";
	// 位置经纬度信息
	int lat;
	int lon;
	private Context mContext;
	/**
	 * Row data built by loadSC: one map per saved POI, keyed name, address, uid, iscellect,
	 * phoneNum, lat, lon and howlong. Being static, it is one list shared by every instance of
	 * this class, and each loadSC replaces it.
	 */
	public static ArrayList<HashMap<String, Object>> arraylist;
	SCAdatper sAdatper;
	private LatLng myLocation;
	private int locationtype;
	private ObjectData mObjectData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aroundsearch_collect);
		initData(savedInstanceState);
		initViews();
		loadSC();
	}

	/**
	 * Saved state is checked before the launching extras so a recreated screen keeps its values.
	 * The reference point is the phone's own fix only when locationtype is 2. For any other type,
	 * or when that fix is null, it falls back to the coordinates in
	 * LocationServiceActivity.mObject.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		if (savedInstanceState != null) {
			lat = savedInstanceState.getInt("lat", lat);
			lon = savedInstanceState.getInt("lon", lon);
		} else {
			Bundle bundle = getIntent().getExtras();
			lat = bundle.getInt("lat");
			lon = bundle.getInt("lon");
		}
		if (savedInstanceState != null) {
			locationtype = savedInstanceState.getInt("locationtype", 1);
		} else {
			locationtype = getIntent().getExtras().getInt("locationtype", 1);
			value = getIntent().getExtras().getString("value");
		}
		GlobalLog.D("locationtype =" + locationtype);
		mObjectData = LocationServiceActivity.mObject;
		if (locationtype == 2) {
			myLocation = LocationServiceActivity.mMylocLatLng;
		}
		if (myLocation == null) { // 如果我的位置获取不到,定位到车机
			myLocation = LatlngFactory.CreatefromString(mObjectData.mLat,
					mObjectData.mLon);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("lat", lat);
		outState.putInt("lon", lon);
		outState.putInt("locationtype", locationtype);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		lv_sc = (ListView) this.findViewById(R.id.lv_sc);
		tv_nosc = (TextView) this.findViewById(R.id.tv_nosc);
		lv_sc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Opens the detail screen with the tapped row position and the issc flag; request
				// code 100 tells onActivityResult to reload.
				Intent intent = new Intent(mContext,
						AroundSearchPOIInfoActivity.class);
				intent.putExtra("index", pos);
				intent.putExtra("issc", true);
				startActivityForResult(intent, 100);
				GlobalLog.D("onItemClick index=" + pos);
			}
		});

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on request code 100 whatever the result code, so the list is rebuilt even if the
		// detail screen returns no result.
		if (requestCode == 100) {
			loadSC();
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.actionbar_simple_layout, null);
		TextView tv_title = (TextView) v.findViewById(R.id.ab_title);
		tv_title.setText("我的收藏");
		TextView tv_right = (TextView) v.findViewById(R.id.ab_menu_right_btn);
		tv_right.setText("清空");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Each call starts from a new list and queries the store again, so repeated calls do not
	 * duplicate rows. A null or empty result hides the list and shows the empty-state label.
	 */
	private void loadSC() {
		arraylist = new ArrayList<HashMap<String, Object>>();
		List<CollectPoiInfo> list = PoiDBPref.getInstance().queryCollectPio();
		if (list != null && list.size() > 0) {
			tv_nosc.setVisibility(View.GONE);
			lv_sc.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				CollectPoiInfo item = list.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", item.name);
				map.put("address", item.address);
				map.put("uid", item.uid);
				map.put("iscellect", 1);
				map.put("phoneNum", item.phoneNum);
				map.put("lat", item.lat);
				map.put("lon", item.lon);
				try {
					LatLng pt2 = LatlngFactory.CreatefromString(item.lat,
							item.lon);
					// Distance is stored as the decimal string of DistanceUtil's result. If a
					// saved lat or lon string cannot be parsed, the exception is caught and the
					// row shows "--" instead of aborting the whole load.
					String howlong = "" + DistanceUtil.getDistance(myLocation, pt2);
					map.put("howlong", howlong);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					map.put("howlong", "--");
				}
				arraylist.add(map);
			}
			sAdatper = new SCAdatper();
			lv_sc.setAdapter(sAdatper);
		} else {
			tv_nosc.setVisibility(View.VISIBLE);
			lv_sc.setVisibility(View.GONE);
		}
		GlobalLog.D("arraylist lengh is " + arraylist.size());
	}

	public boolean clearSC() {
		// Returns the store's own success flag, which doClear uses to decide whether to touch the
		// in-memory list.
		return PoiDBPref.getInstance().deleteAllRecoder();
	}

	String value;
	private TextView tv_nosc;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			this.finish();
			break;
		case R.id.ab_menu_right_btn:
			showClearDialog();
			break;
		default:
			break;
		}
	}

	private class SCAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; row data is read from arraylist
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder kept in the view tag. The navigation
			// listener is therefore set again on every bind so it points at the current position.
			ViewHolder v;
			if (convertView == null) {
				v = new ViewHolder();
				convertView = LayoutInflater.from(
						AroundSearchCollectActivitiy.this).inflate(
						R.layout.list_item_aroundsearch_collect, null);
				v.tv_poiname = (TextView) convertView
						.findViewById(R.id.tv_poiname);
				v.tv_poiadress = (TextView) convertView
						.findViewById(R.id.tv_poiadress);
				v.tv_dh = (TextView) convertView.findViewById(R.id.tv_dh);
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}

			v.tv_poiname.setText(arraylist.get(position).get("name").toString());
			v.tv_poiadress.setText(arraylist.get(position).get("address")
					.toString());
			v.tv_dh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rebuilds a LatLng from the saved lat and lon, then navigates from the same
					// reference point used for the distance column.
					LatLng pt2 = LatlngFactory.CreatefromString(arraylist
							.get(position).get("lat").toString(), arraylist
							.get(position).get("lon").toString());
					LocationServiceActivity
							.startNavi(mContext, myLocation, pt2);
					
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_poiname;
			public TextView tv_poiadress;
			public TextView tv_dh;
		}
	}

	/**
	 * Only on a successful delete are the rows emptied and the empty-state label shown. On failure
	 * the list stays as it was and a failure message appears.
	 */
	private void doClear() {
		if (clearSC()) {
			Toast.makeText(this, "清空成功!", Toast.LENGTH_SHORT).show();
			arraylist.clear();
			if (sAdatper != null) {
				sAdatper.notifyDataSetChanged();
			}
			tv_nosc.setVisibility(View.VISIBLE);
			lv_sc.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, getString(R.string.zb_collect_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确定清空所有收藏?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doClear();
			}
		});
		// The negative button has no action; the dialog just closes.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.create().show();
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
