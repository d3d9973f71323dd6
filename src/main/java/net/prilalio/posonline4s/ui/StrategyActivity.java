/*
 * Shows one of two static tip pages chosen by the integer extra "what": 1 shows fuel-saving tips,
 * and 2 shows safety tips. The value survives recreation through the saved state, and it selects
 * both the layout and the action-bar title.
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

public class StrategyActivity extends BaseSlideBackActivity implements
		View.OnClickListener {
	private int mWhat;// 显示哪个攻略: 1 油耗攻略, 2 安全攻略

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData(savedInstanceState);
		// A value other than 1 or 2 sets no content view, and the title keeps the layout's default
		// text.
		if (mWhat == 1) {
			setContentView(R.layout.layout_save_fuel_strategy);
		} else if (mWhat == 2) {
			setContentView(R.layout.layout_safty_strategy);
		}
		initViews();
	}

	/**
	 * Both sources default to 1, so a missing extra shows the fuel-saving page.
	 */
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mWhat = savedInstanceState.getInt("mWhat", 1);
		} else {
			Intent intent = getIntent();
			mWhat = intent.getIntExtra("what", 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mWhat", mWhat);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
	}

	/** 设置actionbar的样式 */
	private void setupActionBar() {

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		if (mWhat == 1) {
			TextView title = ((TextView) v.findViewById(R.id.ab_title));
			title.setText("油耗攻略");
		} else if (mWhat == 2) {
			TextView title = ((TextView) v.findViewById(R.id.ab_title));
			title.setText("安全攻略");
		}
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
