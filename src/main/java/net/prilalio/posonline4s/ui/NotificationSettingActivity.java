/*
 * Lets the user view and change a two-part notification setting for the object given in the
 * intent. The intent extra "type" chooses which comma-separated field of
 * LocationServiceActivity.mObject holds the current "open,way" values. Those values preselect two
 * radio groups, and the groups' listeners keep the open and way strings up to date. On OK,
 * SetThread sends type and "open,way" through ObjectList.setOrder, and the handler toasts the
 * result and closes the screen on success.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;

public class NotificationSettingActivity extends Activity implements
		View.OnClickListener {
	private Context mContext;

	private RadioGroup rg_open, rg_way;
	/**
	 * Parts of the stored value split on commas; the -1 limit keeps trailing empty parts, so "1,"
	 * gives two parts and not one.
	 */
	private String[] ids;
	/**
	 * Index 0 or 1 in these arrays picks the button to preselect; openIndex and wayIndex are
	 * always clamped to 0 or 1 first.
	 */
	private int[] openBtnId = { R.id.rb_close, R.id.rb_open };
	private int[] wayBtnId = { R.id.rb_platform, R.id.rb_platform_message };
	private int openIndex;

	private int wayIndex;
	/**
	 * The "0" or "1" values that are sent to the server, joined as "open,way".
	 */
	private String open;
	private String way;

	/**
	 * Taken from the intent extra "mObjectInfo"; only its object id is used, when OK is pressed.
	 */
	private ObjectInfo mObjectInfo;
	SetThread setThread;

	private String type;// 参数名称。

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_notification_setting);
		initData();
		initView();

	}

	private void initData() {
		mObjectInfo = (ObjectInfo) getIntent().getSerializableExtra(
				"mObjectInfo");
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		open = "0";
		way = "0";
	}

	private void initView() {
		setupActionBar();
		rg_open = (RadioGroup) findViewById(R.id.rg_open);
		rg_way = (RadioGroup) findViewById(R.id.rg_way);
		// Without the shared object there is no stored value to show, so the screen closes before
		// any views are set up.
		if (LocationServiceActivity.mObject == null) {
			Toast.makeText(mContext, getString(R.string.can_not_get_target_pos), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 参数的获取与赋值。
		if (type.equals("DDYEx")) {
			// The three accepted type names each pick a different field of the shared object.
			ids = LocationServiceActivity.mObject.DDYEX.split(",", -1);
		} else if (type.equals("DDEx")) {
			ids = LocationServiceActivity.mObject.DDEX.split(",", -1);
		} else if (type.equals("vibcEx")) {
			ids = LocationServiceActivity.mObject.VIBCEX.split(",", -1);
		}

		// A value with fewer than two parts counts as both settings being off.
		if (ids.length < 2) {
			// 没有返回数据。
			openIndex = 0;
			wayIndex = 0;
			open = "0";
			way = "0";
		} else {
			// An empty part counts as 0 and any number other than 1 becomes 0, e.g. "1,2" gives
			// openIndex 1, wayIndex 0, open "1" and way "0".
			openIndex = Integer.parseInt(TextUtils.isEmpty(ids[0]) ? "0"
					: ids[0]);
			openIndex = openIndex == 1 ? 1 : 0;
			wayIndex = Integer.parseInt(TextUtils.isEmpty(ids[1]) ? "0"
					: ids[1]);
			wayIndex = wayIndex == 1 ? 1 : 0;
			open = openIndex == 1 ? "1" : "0";
			way = wayIndex == 1 ? "1" : "0";

		}
		// 设置选择监听。
		rg_open.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Derives the value from the parity of the checked button's resource id: an odd id
				// gives "1" and an even id gives "0".
				open = checkedId % 2 + "";
				Log.i("aaaa", open);
			}
		});
		rg_way.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Shifts by one before the parity test, so an even resource id gives "1" and an
				// odd id gives "0".
				way = (checkedId - 1) % 2 + "";
				Log.i("aaaa", way);
			}
		});
		((RadioButton) findViewById(openBtnId[openIndex])).setChecked(true);
		((RadioButton) findViewById(wayBtnId[wayIndex])).setChecked(true);
	}

	private void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		// 设置标题
		((TextView) v.findViewById(R.id.ab_menu_left_btn)).setText("");
		((TextView) v.findViewById(R.id.ab_title)).setText(title);
		// The right action-bar button is hidden, so only the back button is active.
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);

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
		// Sends whatever open and way hold at the moment of the click.
		case R.id.btn_ok:
			setThread = new SetThread(mObjectInfo.getObjectid(), type, open,
					way);
			setThread.start();
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		// Kept inside the callback so that case 1 can dismiss the dialog that case 0 showed.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by SetThread before its request starts.
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在设置...",
						false, true);
				progressDialog.setCanceledOnTouchOutside(true);
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle bundle = msg.getData();
				// A Result of "1" counts as success, which closes the screen; any other result
				// shows the server's Reason text.
				if (bundle.getString("jResult").equals("1")) {
					Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(mContext, bundle.getString("jReason"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Holds copies of the values taken at click time, so later radio changes do not alter a
	 * request that is already running.
	 */
	private class SetThread extends Thread {
		String objectid;
		String type;
		String open;
		String way;

		public SetThread(String objectid, String type, String open, String way) {
			super();
			this.objectid = objectid;
			this.type = type;
			this.open = open;
			this.way = way;
		}

		public void run() {
			mHandler.sendEmptyMessage(0);
			android.os.Message msg = new android.os.Message();
			msg.what = 1;
			// The two choices are joined as "open,way", e.g. "1,0"; MainActivity.isUserType is
			// passed through unchanged.
			Bundle bundle = ObjectList.setOrder(objectid, type, open + "," + way,
					MainActivity.isUserType);
			Bundle rbundle = new Bundle();
			// Copies the server's Result and Reason into the message under the keys that the
			// handler reads.
			rbundle.putString("jResult", bundle.getString("Result"));
			rbundle.putString("jReason", bundle.getString("Reason"));
			msg.setData(rbundle);
			mHandler.sendMessage(msg);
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
