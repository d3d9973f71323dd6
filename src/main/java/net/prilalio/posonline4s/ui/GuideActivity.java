/*
 * Shows the guide layout and, on a click, picks the next screen from two extras. A failed or
 * missing auto login goes to login, and a successful one goes to adding a car when isNoObject is
 * set, otherwise to the main screen. The guide finishes, so Back skips it.
 */
package net.prilalio.posonline4s.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.icar4s.posonline4s.baidu.R;

/** 首次运行的引导页，按钮按启动页给的结果跳转 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	public void onClick(View v) {
		Intent intent;
		if (getIntent().getBooleanExtra("isAutoLoginSuccess", false)) {
			if (getIntent().getBooleanExtra("isNoObject", false)) {
				intent = new Intent(this, CarManAddCarActivity.class);
				intent.putExtra("isFromLogin", true);
			} else {
				intent = new Intent(this, MainActivity.class);
			}
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
	}
}
