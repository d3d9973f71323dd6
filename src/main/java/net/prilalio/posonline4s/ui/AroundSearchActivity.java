/*
 * Presents a grid of nearby-search category buttons and turns each tap into a launch of the search
 * result screen. One Intent, built once in initData with the location type, is reused for every
 * tap. onClick writes the chosen keyword into its "value" extra, and startIntent copies the
 * caller's coordinates into it before starting the activity. The location type survives recreation
 * through the saved-state Bundle. The favorites button opens the collection screen with the same
 * coordinates.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

public class AroundSearchActivity extends BaseSlideBackActivity implements
		View.OnClickListener {

	/**
	 * Shared launch Intent for the result screen. Because every tap reuses it, each putExtra call
	 * overwrites that key's previous value, so a launch carries the latest tap's "value", "lon"
	 * and "lat" plus the locationtype set once at creation.
	 */
	private Intent intent;
	private Context mContext;

	/**
	 * Keyword tables, one per category group. Index 0 is the group's own keyword, sent by the
	 * group's main button. Indexes 1 onward are sent by its sub-buttons in the order onClick pairs
	 * them.
	 */
	private String[] qcfwList = new String[] { "汽车服务", "加油站", "停车场", "服务区",
			"汽车美容店", "汽车租赁", "4S店" };
	private String[] msList = new String[] { "美食", "中餐", "小吃快餐", "自助餐", "西餐",
			"火锅", "肯德基" };
	private String[] jdList = new String[] { "酒店", "星级酒店", "快捷酒店", "青年旅社",
			"旅馆", "招待所" };
	private String[] xxylList = new String[] { "休闲娱乐", "电影院", "KTV", "咖啡馆",
			"酒吧", "网吧", "商城", "丽人", "洗浴" };
	private String[] shfwList = new String[] { "生活服务", "超市", "药店", "ATM", "银行",
			"医院", "厕所" };
	private String[] jtList = new String[] { "交通", "公交站", "加油站", "停车场", "长途汽车站",
			"火车站", "火车票代售点" };
	/**
	 * Location type forwarded to the result screen; 1 is used whenever neither the saved state nor
	 * the launching extras hold a value.
	 */
	int locationtype = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aroundsearch);
		initData(savedInstanceState);
		initViews();
	}

	/**
	 * Must run before initViews so the Intent exists before any click can reach startIntent. Saved
	 * state wins over the launching Intent, so a recreated screen keeps the type it had. The type
	 * is written into the shared Intent here once and is not refreshed later.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		intent = new Intent();
		intent.setClass(this, AroundSearchResultActivity.class);
		if (savedInstanceState != null) {
			locationtype = savedInstanceState.getInt("locationtype", 1);
		} else {
			locationtype = getIntent().getExtras().getInt("locationtype", 1);
		}
		intent.putExtra("locationtype", locationtype);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Stored before calling super so initData can read it back from the Bundle on recreation.
		outState.putInt("locationtype", locationtype);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Routes every category and sub-category button to onClick in this activity; a button left out
	 * here would do nothing when tapped.
	 */
	private void initViews() {
		setupActionBar();
		this.findViewById(R.id.btn_qcfw).setOnClickListener(this);
		this.findViewById(R.id.btn_qcfw_jyz).setOnClickListener(this);
		this.findViewById(R.id.btn_qcfw_tcc).setOnClickListener(this);
		this.findViewById(R.id.btn_qcfw_fwq).setOnClickListener(this);
		this.findViewById(R.id.btn_qcfw_qcmrd)
				.setOnClickListener(this);
		this.findViewById(R.id.btn_qcfw_qczl).setOnClickListener(this);
		this.findViewById(R.id.btn_qcfw_ssd).setOnClickListener(this);

		this.findViewById(R.id.btn_ms).setOnClickListener(this);
		this.findViewById(R.id.btn_ms_zc).setOnClickListener(this);
		this.findViewById(R.id.btn_ms_xckc).setOnClickListener(this);
		this.findViewById(R.id.btn_ms_zzc).setOnClickListener(this);
		this.findViewById(R.id.btn_ms_xic).setOnClickListener(this);
		this.findViewById(R.id.btn_ms_huog).setOnClickListener(this);
		this.findViewById(R.id.btn_ms_kdj).setOnClickListener(this);

		this.findViewById(R.id.btn_jd).setOnClickListener(this);
		this.findViewById(R.id.btn_jd_xjjd).setOnClickListener(this);
		this.findViewById(R.id.btn_jd_kjjd).setOnClickListener(this);
		this.findViewById(R.id.btn_jd_qnls).setOnClickListener(this);
		this.findViewById(R.id.btn_jd_xc).setOnClickListener(this);
		this.findViewById(R.id.btn_jd_zds).setOnClickListener(this);

		this.findViewById(R.id.btn_xxyl).setOnClickListener(this);
		this.findViewById(R.id.btn_xxyl_dyy).setOnClickListener(this);
		this.findViewById(R.id.btn_xxyl_ktv).setOnClickListener(this);
		this.findViewById(R.id.btn_xxyl_kfg).setOnClickListener(this);
		this.findViewById(R.id.btn_xxyl_jb).setOnClickListener(this);
		this.findViewById(R.id.btn_xxyl_wb).setOnClickListener(this);
		this.findViewById(R.id.btn_xxyl_sc).setOnClickListener(this);
		this.findViewById(R.id.btn_xxyl_lr).setOnClickListener(this);
		this.findViewById(R.id.btn_xxyl_xy).setOnClickListener(this);

		this.findViewById(R.id.btn_shfw).setOnClickListener(this);
		this.findViewById(R.id.btn_shfw_cs).setOnClickListener(this);
		this.findViewById(R.id.btn_shfw_yd).setOnClickListener(this);
		this.findViewById(R.id.btn_shfw_atm).setOnClickListener(this);
		this.findViewById(R.id.btn_shfw_yh).setOnClickListener(this);
		this.findViewById(R.id.btn_shfw_yy).setOnClickListener(this);
		this.findViewById(R.id.btn_shfw_cesuo)
				.setOnClickListener(this);

		this.findViewById(R.id.btn_jt).setOnClickListener(this);
		this.findViewById(R.id.btn_jt_gjz).setOnClickListener(this);
		this.findViewById(R.id.btn_jt_jyz).setOnClickListener(this);
		this.findViewById(R.id.btn_jt_tcc).setOnClickListener(this);
		this.findViewById(R.id.btn_jt_ctqcz).setOnClickListener(this);
		this.findViewById(R.id.btn_jt_hcz).setOnClickListener(this);
		this.findViewById(R.id.btn_jt_hcpdsd).setOnClickListener(this);
	}

	/**
	 * Replaces the default action bar content with a custom layout that fills the full width and
	 * height. It sets the title for the nearby search and labels the right-hand button for
	 * favorites.
	 */
	private void setupActionBar() {
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.actionbar_simple_layout, null);

		TextView tv_title = (TextView) v.findViewById(R.id.ab_title);
		tv_title.setText("周边搜索");

		TextView tv_right = (TextView) v.findViewById(R.id.ab_menu_right_btn);
		tv_right.setText("收藏");

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v) {
		// Each category button puts its keyword into the shared Intent and calls startIntent. The
		// action-bar ids either close the screen or open favorites.
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			this.finish();
			break;
		case R.id.ab_menu_right_btn:
			// 跳转到收藏界面
			Intent collectIntent = new Intent(mContext,
					AroundSearchCollectActivitiy.class);
			// Coordinates are read as ints from the launching extras. Bundle.getInt yields 0 for a
			// missing key, so a caller that sent none passes lat 0 and lon 0 on.
			Bundle bundle = this.getIntent().getExtras();
			collectIntent.putExtra("lon", bundle.getInt("lon"));
			collectIntent.putExtra("lat", bundle.getInt("lat"));
			startActivity(collectIntent);
			break;
		case R.id.btn_qcfw:
			intent.putExtra("value", qcfwList[0]);
			startIntent();
			break;
		case R.id.btn_qcfw_jyz:
			intent.putExtra("value", qcfwList[1]);
			startIntent();
			break;
		case R.id.btn_qcfw_tcc:
			intent.putExtra("value", qcfwList[2]);
			startIntent();
			break;
		case R.id.btn_qcfw_fwq:
			// The service-area button is the one case that does not send the table entry as is: it
			// prepends a fixed prefix to qcfwList[3] before sending.
			intent.putExtra("value", "高速公路" + qcfwList[3]);
			startIntent();
			break;
		case R.id.btn_qcfw_qcmrd:
			intent.putExtra("value", qcfwList[4]);
			startIntent();
			break;
		case R.id.btn_qcfw_qczl:
			intent.putExtra("value", qcfwList[5]);
			startIntent();
			break;
		case R.id.btn_qcfw_ssd:
			intent.putExtra("value", qcfwList[6]);
			startIntent();
			break;
		case R.id.btn_xxyl:
			intent.putExtra("value", xxylList[0]);
			startIntent();
			break;
		case R.id.btn_xxyl_dyy:
			intent.putExtra("value", xxylList[1]);
			startIntent();
			break;
		case R.id.btn_xxyl_ktv:
			intent.putExtra("value", xxylList[2]);
			startIntent();
			break;
		case R.id.btn_xxyl_kfg:
			intent.putExtra("value", xxylList[3]);
			startIntent();
			break;
		case R.id.btn_xxyl_jb:
			intent.putExtra("value", xxylList[4]);
			startIntent();
			break;
		case R.id.btn_xxyl_wb:
			intent.putExtra("value", xxylList[5]);
			startIntent();
			break;
		case R.id.btn_xxyl_sc:
			intent.putExtra("value", xxylList[6]);
			startIntent();
			break;
		case R.id.btn_xxyl_lr:
			intent.putExtra("value", xxylList[7]);
			startIntent();
			break;
		case R.id.btn_xxyl_xy:
			intent.putExtra("value", xxylList[8]);
			startIntent();
			break;
		case R.id.btn_jd:
			intent.putExtra("value", jdList[0]);
			startIntent();
			break;
		case R.id.btn_jd_xjjd:
			intent.putExtra("value", jdList[1]);
			startIntent();
			break;
		case R.id.btn_jd_kjjd:
			intent.putExtra("value", jdList[2]);
			startIntent();
			break;
		case R.id.btn_jd_qnls:
			intent.putExtra("value", jdList[3]);
			startIntent();
			break;
		case R.id.btn_jd_xc:
			intent.putExtra("value", jdList[4]);
			startIntent();
			break;
		case R.id.btn_jd_zds:
			intent.putExtra("value", jdList[5]);
			startIntent();
			break;
		case R.id.btn_shfw:
			intent.putExtra("value", shfwList[0]);
			startIntent();
			break;
		case R.id.btn_shfw_cs:
			intent.putExtra("value", shfwList[1]);
			startIntent();
			break;
		case R.id.btn_shfw_yd:
			intent.putExtra("value", shfwList[2]);
			startIntent();
			break;
		case R.id.btn_shfw_atm:
			intent.putExtra("value", shfwList[3]);
			startIntent();
			break;
		case R.id.btn_shfw_yh:
			intent.putExtra("value", shfwList[4]);
			startIntent();
			break;
		case R.id.btn_shfw_yy:
			intent.putExtra("value", shfwList[5]);
			startIntent();
			break;
		case R.id.btn_shfw_cesuo:
			intent.putExtra("value", shfwList[6]);
			startIntent();
			break;
		case R.id.btn_ms:
			intent.putExtra("value", msList[0]);
			startIntent();
			break;
		case R.id.btn_ms_zc:
			intent.putExtra("value", msList[1]);
			startIntent();
			break;
		case R.id.btn_ms_xckc:
			intent.putExtra("value", msList[2]);
			startIntent();
			break;
		case R.id.btn_ms_zzc:
			intent.putExtra("value", msList[3]);
			startIntent();
			break;
		case R.id.btn_ms_xic:
			intent.putExtra("value", msList[4]);
			startIntent();
			break;
		case R.id.btn_ms_huog:
			intent.putExtra("value", msList[5]);
			startIntent();
			break;
		case R.id.btn_ms_kdj:
			intent.putExtra("value", msList[6]);
			startIntent();
			break;

		case R.id.btn_jt:
			intent.putExtra("value", jtList[0]);
			startIntent();
			break;
		case R.id.btn_jt_gjz:
			intent.putExtra("value", jtList[1]);
			startIntent();
			break;
		// jtList repeats two keywords found in qcfwList (entries 2 and 3 here match qcfwList 1 and
		// 2). These transport buttons therefore start the same search as the matching car-service
		// buttons.
		case R.id.btn_jt_jyz:
			intent.putExtra("value", jtList[2]);
			startIntent();
			break;
		case R.id.btn_jt_tcc:
			intent.putExtra("value", jtList[3]);
			startIntent();
			break;
		case R.id.btn_jt_ctqcz:
			intent.putExtra("value", jtList[4]);
			startIntent();
			break;
		case R.id.btn_jt_hcz:
			intent.putExtra("value", jtList[5]);
			startIntent();
			break;
		case R.id.btn_jt_hcpdsd:
			intent.putExtra("value", jtList[6]);
			startIntent();
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the current coordinates from the launching extras into the shared Intent on each
	 * call, then starts the result screen. The caller must set "value" first, or the previous
	 * tap's keyword is sent again.
	 */
	private void startIntent() {
		// 把坐标传到下一界面
		Bundle bundle = this.getIntent().getExtras();
		intent.putExtra("lon", bundle.getInt("lon"));
		intent.putExtra("lat", bundle.getInt("lat"));
		this.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the Umeng analytics agent, paired with the onResume call below so
		// each visible period of this screen is counted.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
