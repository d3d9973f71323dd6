/*
 * Shows a query result passed in as a Bundle: a list of records when its "Result" string is "1",
 * otherwise its "Reason" text. onCreate gets the Bundle through initData, finds the views in
 * initViews, then loadWZ either fills lv_wzcx through a SimpleAdapter or puts a message in
 * tv_nowz, hiding the other view. onSaveInstanceState writes the Bundle back so that a recreated
 * activity rebuilds the same screen.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.bean.ViolationQueryParcelable;

public class ViolationQueryResultActivity extends BaseSlideBackActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * Holds all input for the screen and is kept whole so onSaveInstanceState can store it under
	 * the key "bundle".
	 */
	private Bundle bundle;
	private TextView tv_nowz;
	private ArrayList<ViolationQueryParcelable> wzcxData;
	private ListView lv_wzcx;
	private ArrayList<HashMap<String, Object>> arraylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation_query_result);
		initData(savedInstanceState);
		initViews();

		// A null Bundle means there were no extras and no saved copy, so only the fallback message
		// is shown.
		if (bundle != null) {
			loadWZ();
		} else {
			tv_nowz.setText("未能获取到数据");
			tv_nowz.setVisibility(View.VISIBLE);
			lv_wzcx.setVisibility(View.GONE);
		}
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		// Saved state is preferred over the Intent so that a recreated activity reuses the Bundle
		// stored by onSaveInstanceState.
		if (savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("bundle");
		} else {
			bundle = getIntent().getExtras();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBundle("bundle", bundle);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setUpActionBar();
		tv_nowz = (TextView) findViewById(R.id.tv_nowz);
		lv_wzcx = (ListView) findViewById(R.id.lv_wzcx);

	}

	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);

		((TextView) v.findViewById(R.id.ab_title)).setText("查询结果");
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void loadWZ() {
		// Only the exact string "1" selects the list; any other value is treated as a refusal and
		// its "Reason" text is shown instead.
		if (bundle.getString("Result").equals("1")) {
			tv_nowz.setVisibility(View.GONE);
			lv_wzcx.setVisibility(View.VISIBLE);
			arraylist = new ArrayList<HashMap<String, Object>>();
			wzcxData = bundle.getParcelableArrayList("wzcxlist");
			for (int i = 0; i < wzcxData.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				ViolationQueryParcelable data = wzcxData.get(i);
				map.put("carCode", data.carCode);
				map.put("peccancyTime", data.peccancyTime);
				// Penalty, reason and location get a fixed label prefix, while car code and time
				// are shown as they are.
				map.put("penalty", "罚款金额:" + data.penalty);
				map.put("peccancyReason", "违章原因:" + data.peccancyReason);
				map.put("peccancyLocation", "违章地点:" + data.peccancyLocation);
				arraylist.add(map);
			}
			// The key array and the id array pair by position: carCode goes to tv_objectname,
			// peccancyTime to tv_time, penalty to tv_penalty, peccancyReason to tv_peccancyReason
			// and peccancyLocation to tv_wzadress. Reordering one array without the other puts
			// values into the wrong row views.
			SimpleAdapter adapter = new SimpleAdapter(mContext, arraylist,
					R.layout.list_violation_result, new String[] { "carCode",
							"peccancyTime", "penalty", "peccancyReason",
							"peccancyLocation" }, new int[] {
							R.id.tv_objectname, R.id.tv_time, R.id.tv_penalty,
							R.id.tv_peccancyReason, R.id.tv_wzadress });
			lv_wzcx.setAdapter(adapter);
		} else {
			tv_nowz.setText(bundle.getString("Reason"));
			tv_nowz.setVisibility(View.VISIBLE);
			lv_wzcx.setVisibility(View.GONE);
		}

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
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics library sees each period
		// in which this activity is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
