/*
 * Lets the user edit the Mi-Fi name and password and switch the Mi-Fi on or off, sending each
 * change as a broadcast rather than applying it here. initViews copies CNAME, CPWD and MIFISWITCH
 * from LocationServiceActivity.mObject into the fields and views and builds one shared input
 * dialog. Tapping the name or password row sets funcCode and opens that dialog, and its confirm
 * button lands in onClick(DialogInterface, int), which uses funcCode to choose the broadcast. All
 * broadcasts go through the field intent with an "order" extra of 21, 22 or 23.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;

import net.prilalio.posonline4s.widget.SimpleDialog;
import net.prilalio.posonline4s.widget.SimpleDialogBuilder;
import net.prilalio.posonline4s.widget.SwitchButton;

public class WifiSettingActivity extends BaseActivity2 implements
		DialogInterface.OnClickListener {
	private TextView tv_wifi_setting_name;
	private TextView tv_wifi_setting_passwd;
	private SwitchButton sb_wifi_setting_turn_on;
	private SimpleDialog mSimpleDialog;
	private View mInputView;
	private EditText et_wifi_setting_input;

	/**
	 * These empty defaults stay when LocationServiceActivity.mObject is null, which leaves the
	 * labels blank and makes postMifiSwitch refuse to switch on.
	 */
	private String name = "";
	private String passwd = "";
	private String MIFISWITCH = ""; // 0-关,1-开

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.rl_wifi_setting_turn_on:
			// The switch flips before the post, so isSwitchOn() gives the requested state.
			// postMifiSwitch flips it back if the request is refused.
			sb_wifi_setting_turn_on.toggleSwitch();
			postMifiSwitch(sb_wifi_setting_turn_on.isSwitchOn());
			break;
		case R.id.rl_wifi_setting_name:
			funcCode = 3;
			et_wifi_setting_input.setText(tv_wifi_setting_name.getText()
					.toString());
			mSimpleDialog.setTitle("Mi-Fi名称");
			mSimpleDialog.show();
			break;
		case R.id.rl_wifi_setting_passwd:
			funcCode = 4;
			et_wifi_setting_input.setText(tv_wifi_setting_passwd.getText()
					.toString());
			mSimpleDialog.setTitle("Mi-Fi密码");
			mSimpleDialog.show();
			break;

		default:
			break;
		}

	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);

		((TextView) v.findViewById(R.id.ab_title)).setText("Wifi设置");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_wifi_setting);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initViews() {
		setupActionBar();

		if (LocationServiceActivity.mObject != null) {
			name = LocationServiceActivity.mObject.CNAME;
			passwd = LocationServiceActivity.mObject.CPWD;
			MIFISWITCH = LocationServiceActivity.mObject.MIFISWITCH;
		}
		sb_wifi_setting_turn_on = (SwitchButton) findViewById(R.id.sb_wifi_setting_turn_on);
		tv_wifi_setting_name = (TextView) findViewById(R.id.tv_wifi_setting_name);
		tv_wifi_setting_passwd = (TextView) findViewById(R.id.tv_wifi_setting_passwd);

		tv_wifi_setting_name.setText(name);
		tv_wifi_setting_passwd.setText(passwd);

		// A single toggleSwitch call shows the on state; any other value leaves the switch as it
		// was inflated.
		if (MIFISWITCH.equals("1")) {
			sb_wifi_setting_turn_on.toggleSwitch();
		}

		mInputView = mInflater.inflate(R.layout.layout_edit, null);
		et_wifi_setting_input = (EditText) mInputView
				.findViewById(R.id.et_input);

		// The confirm button routes to this activity's dialog onClick, and cancel only dismisses.
		// One dialog and one EditText serve both name and password, told apart by funcCode.
		mSimpleDialog = new SimpleDialogBuilder(mContext).setTitle(
				R.string.prompt).setPositiveButton(R.string.confirm, this)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setContentView(mInputView).create();
	}

	@Override
	protected void handleData() {
	}

	private void postMifiSwitch(boolean isOn) {
		// Switching off is always sent, but switching on needs both a name and a password.
		// Example: name "abc" with an empty password refuses the request, shows a toast and
		// toggles the switch back off.
		if (!isOn || (name.length() > 0 && passwd.length() > 0)) {
			intent.putExtra("order", 21);
			intent.putExtra("MIFISWITCH", isOn ? "1" : "0");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		} else {
			mToast.toastMsg("Wifi名称和密码不能为空!");
			sb_wifi_setting_turn_on.toggleSwitch();
		}
	}

	/**
	 * One Intent with action android.intent.action.COMMAND is reused for every broadcast, so
	 * extras from earlier sends stay on it and only "order" and the extra being set are replaced.
	 * setPackage limits delivery to receivers in this app.
	 */
	Intent intent = new Intent("android.intent.action.COMMAND");
	/**
	 * 3 means the dialog edits the name and 4 the password; it stays -1 until a row is tapped, in
	 * which case confirm only dismisses.
	 */
	private int funcCode = -1;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The label is updated before the empty check; an empty name is not sent, and the early
		// return skips dismiss().
		if (funcCode == 3) {
			tv_wifi_setting_name.setText(et_wifi_setting_input.getText());
			name = et_wifi_setting_input.getText().toString();
			if (name.length() > 0) {
				intent.putExtra("order", 22);
				intent.putExtra("CNAME", name);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			} else {
				mToast.toastMsg("Wifi名称不能为空!");
				return;
			}
		}
		// Follows the name branch, with order 23 and the CPWD extra.
		if (funcCode == 4) {
			passwd = et_wifi_setting_input.getText().toString();
			tv_wifi_setting_passwd.setText(et_wifi_setting_input.getText());
			if (passwd.length() > 0) {
				intent.putExtra("order", 23);
				intent.putExtra("CPWD", passwd);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			} else {
				mToast.toastMsg("Wifi密码不能为空!");
				return;
			}
		}
		dialog.dismiss();
	}
}
