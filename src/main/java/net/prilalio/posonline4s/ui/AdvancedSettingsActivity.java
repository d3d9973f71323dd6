/*
 * Shows a tracked vehicle's advanced settings: four alarm switches, remote fuel and power cut-off
 * with its restore action, and the ACC signal line. Every switch is drawn from the shared object
 * LocationServiceActivity.mObject. On each resume a background thread refreshes that object
 * through ObjectList.getOrderStatus and then posts message 2, so initStatus redraws the screen on
 * the main thread. A tap calls setMethod, which starts a SetThread to send one order through
 * ObjectList.setOrder. That thread posts message 0 to show a progress dialog and message 1 with
 * the result. On success it has already written the new value into the shared object; on failure
 * the handler flips the tapped checkbox back.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.pref.UserPref;

/**
 * 高级设置：报警开关（DH，TC，AS，DD），远程断油断电（BB），ACC 信号线（ACC）。
 */
public class AdvancedSettingsActivity extends BaseSlideBackActivity implements View.OnClickListener {

	/**
	 * Alarm switches for the orders DH, TC, AS and DD. initStatus sets their checked state from
	 * the shared object's fields.
	 */
	private CheckBox	cb_dianhuakaiguan, cb_tcbjkg, cb_asbjkg, cb_ddbjkg;

	private LinearLayout	ll_hmgl, ll_sfcssz, ll_ycdyd, ll_hfyl, ll_accxhl;

	/**
	 * tv_bjkg is the alarm-section header and tv_ycdyandacc is the cut-off/ACC section header;
	 * initStatus hides each header when every row under it is hidden.
	 */
	private TextView		tv_accstatus, tv_bjkg, tv_ycdyandacc;

	/**
	 * Holds only the latest order thread. Each setMethod call replaces the reference with a new
	 * thread, and earlier threads still run to completion.
	 */
	SetThread				setThread;
	int						speedLimit	= 0;
	private View			view1, view2, view3;
	private RelativeLayout	rl_bjdhtzkg, rl_tcbjkg, rl_asbjkg, rl_ddbjkg;
	/**
	 * Read from the launching intent and used only as an extra when starting other screens.
	 */
	ObjectInfo				mObjectInfo;
	/**
	 * csl is the grey used when ACC is not connected; accCsl keeps the layout's own text colors so
	 * the connected state can restore them.
	 */
	ColorStateList			csl, accCsl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_activity);
		// The launching intent must carry extras, including "mObjectInfo".
		mObjectInfo = (ObjectInfo) getIntent().getExtras().get("mObjectInfo");
		csl = getResources().getColorStateList(R.color.text_grey_light_color);
		// findViewId has to run before setEvents, because setEvents sets listeners on the views it
		// looks up.
		findViewId();
		setEvents();
	}

	private void findViewId() {
		setupActionBar();
		cb_dianhuakaiguan = (CheckBox) findViewById(R.id.cb_dianhuakaiguan);
		cb_tcbjkg = (CheckBox) findViewById(R.id.cb_tcbjkg);
		cb_asbjkg = (CheckBox) findViewById(R.id.cb_asbjkg);
		cb_ddbjkg = (CheckBox) findViewById(R.id.cb_ddbjkg);
		ll_hmgl = (LinearLayout) findViewById(R.id.ll_hmgl);
		ll_sfcssz = (LinearLayout) findViewById(R.id.ll_sfcssz);
		
		tv_accstatus = (TextView) findViewById(R.id.tv_accstatus);
		// The colors are captured before initStatus can recolor this view; otherwise the original
		// colors could not be restored.
		accCsl = tv_accstatus.getTextColors();
		tv_bjkg = (TextView) findViewById(R.id.tv_ddbjkg);
		tv_ycdyandacc = (TextView) findViewById(R.id.tv_ycdyandacc);
		rl_bjdhtzkg = (RelativeLayout) findViewById(R.id.rl_bjdhtzkg);
		rl_tcbjkg = (RelativeLayout) findViewById(R.id.rl_tcbjkg);
		rl_asbjkg = (RelativeLayout) findViewById(R.id.rl_asbjkg);
		rl_ddbjkg = (RelativeLayout) findViewById(R.id.rl_ddbjkg);
		ll_ycdyd = (LinearLayout) findViewById(R.id.ll_ycdyd);
		ll_hfyl = (LinearLayout) findViewById(R.id.ll_hfyl);
		ll_accxhl = (LinearLayout) findViewById(R.id.ll_accxhl);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		TextView tv = (TextView) v.findViewById(R.id.ab_title);
		tv.setText("高级设置");
		// The title is fixed, and the right action-bar button is hidden on this screen.
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 初始化状态
	 */
	private void initStatus() {
		// When the shared object is null nothing changes, and every view keeps its layout default.
		// Each field uses the same code: "-1" hides the row, "1" means on, and any other value
		// means off but shown.
		if (null != LocationServiceActivity.mObject) {
			boolean isYCDYDOrACC = false;
			// 远程断油断电
			if (LocationServiceActivity.mObject.BB.equals("-1")) {
				ll_ycdyd.setVisibility(View.GONE);
				ll_hfyl.setVisibility(View.GONE);
			} else if (LocationServiceActivity.mObject.BB.equals("1")) {
				isYCDYDOrACC = true;
				ll_ycdyd.setVisibility(View.VISIBLE);
				ll_hfyl.setVisibility(View.VISIBLE);
			} else {
				isYCDYDOrACC = true;
				ll_ycdyd.setVisibility(View.VISIBLE);
				ll_hfyl.setVisibility(View.VISIBLE);
			}
			// Runs after the BB block because the ACC row's background depends on whether the
			// cut-off row above it is visible.
			if (ll_ycdyd.getVisibility() == View.VISIBLE) {
				ll_accxhl.setBackgroundResource(R.drawable.selector_setting_blow_bg);
			} else {
				ll_accxhl.setBackgroundResource(R.drawable.selector_setting_center_bg);
			}

			// 车辆启动提醒，点火提示
			if (LocationServiceActivity.mObject.ACC.equals("-1")) {
				ll_accxhl.setVisibility(View.GONE);
			} else if (LocationServiceActivity.mObject.ACC.equals("1")) {
				tv_accstatus.setTextColor(accCsl);
				tv_accstatus.setText("已接");
				ll_accxhl.setVisibility(View.VISIBLE);
				isYCDYDOrACC = true;
			} else {
				tv_accstatus.setTextColor(csl);
				tv_accstatus.setText("未接");
				ll_accxhl.setVisibility(View.VISIBLE);
				isYCDYDOrACC = true;
			}
			// Example: BB "-1" and ACC "0" hide both cut-off rows but show the ACC row, so the
			// header stays visible.
			if (isYCDYDOrACC) {
				tv_ycdyandacc.setVisibility(View.VISIBLE);
			} else {
				tv_ycdyandacc.setVisibility(View.GONE);
			}
			// 报警电话开关
			boolean isBJKG = false;
			if (LocationServiceActivity.mObject.dh.equals("-1")) {
				rl_bjdhtzkg.setVisibility(View.GONE);
			} else if (LocationServiceActivity.mObject.dh.equals("1")) {
				cb_dianhuakaiguan.setChecked(true);
				isBJKG = true;
				rl_bjdhtzkg.setVisibility(View.VISIBLE);
			} else {
				cb_dianhuakaiguan.setChecked(false);
				isBJKG = true;
				rl_bjdhtzkg.setVisibility(View.VISIBLE);
			}
			// 拖车报警开关
			if (LocationServiceActivity.mObject.tc.equals("-1")) {
				rl_tcbjkg.setVisibility(View.GONE);
			} else if (LocationServiceActivity.mObject.tc.equals("1")) {
				cb_tcbjkg.setChecked(true);
				isBJKG = true;
				rl_tcbjkg.setVisibility(View.VISIBLE);
			} else {
				cb_tcbjkg.setChecked(false);
				isBJKG = true;
				rl_tcbjkg.setVisibility(View.VISIBLE);
			}
			// 碰撞报警开关
			if (LocationServiceActivity.mObject.as.equals("-1")) {
				rl_asbjkg.setVisibility(View.GONE);
			} else if (LocationServiceActivity.mObject.as.equals("1")) {
				cb_asbjkg.setChecked(true);
				isBJKG = true;
				rl_asbjkg.setVisibility(View.VISIBLE);
			} else {
				cb_asbjkg.setChecked(false);
				isBJKG = true;
				rl_asbjkg.setVisibility(View.VISIBLE);
			}
			// 低电报警开关
			if (LocationServiceActivity.mObject.DD.equals("-1")) {
				rl_ddbjkg.setVisibility(View.GONE);
			} else if (LocationServiceActivity.mObject.DD.equals("1")) {
				cb_ddbjkg.setChecked(true);
				isBJKG = true;
				rl_ddbjkg.setVisibility(View.VISIBLE);
			} else {
				cb_ddbjkg.setChecked(false);
				isBJKG = true;
				rl_ddbjkg.setVisibility(View.VISIBLE);
			}
			if (isBJKG) {
				tv_bjkg.setVisibility(View.VISIBLE);
			} else {
				tv_bjkg.setVisibility(View.GONE);
			}
			// Each divider is hidden only when every alarm row above it is gone. Example: dh "-1"
			// and tc "1" hide view1 but keep view2 and view3.
			if (rl_bjdhtzkg.getVisibility() == View.GONE) {
				view1.setVisibility(View.GONE);
			} else {
				view1.setVisibility(View.VISIBLE);
			}
			if (rl_bjdhtzkg.getVisibility() == View.GONE && rl_tcbjkg.getVisibility() == View.GONE) {
				view2.setVisibility(View.GONE);
			} else {
				view2.setVisibility(View.VISIBLE);
			}
			if (rl_bjdhtzkg.getVisibility() == View.GONE && rl_tcbjkg.getVisibility() == View.GONE && rl_asbjkg.getVisibility() == View.GONE) {
				view3.setVisibility(View.GONE);
			} else {
				view3.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clicks on these nine views all go to onClick, which tells them apart by view id.
	 */
	private void setEvents() {
		ll_hmgl.setOnClickListener(this);
		ll_sfcssz.setOnClickListener(this);
		ll_ycdyd.setOnClickListener(this);
		ll_hfyl.setOnClickListener(this);
		ll_accxhl.setOnClickListener(this);
		cb_dianhuakaiguan.setOnClickListener(this);
		cb_tcbjkg.setOnClickListener(this);
		cb_asbjkg.setOnClickListener(this);
		cb_ddbjkg.setOnClickListener(this);
	}

	/**
	 * Returns at once. The order runs on a SetThread aimed at the shared object's id, and its
	 * result comes back through the handler. With no shared object only a toast is shown.
	 */
	private void setMethod(String pname, String pvalue) {
		if (LocationServiceActivity.mObject != null) {
			setThread = new SetThread(LocationServiceActivity.mObject.mObjectID, pname, pvalue);
			setThread.start();
		} else {
			Toast.makeText(this, getString(R.string.can_not_get_target_pos), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// A CheckBox has already toggled itself when onClick runs.
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ll_hmgl:
			// 号码管理 电话提醒 点击
			Intent intent = new Intent(AdvancedSettingsActivity.this, PhoneNumManageActivity.class);
			intent.putExtra("mObjectInfo", mObjectInfo);
			startActivity(intent);
			break;
		// The value sent is the opposite of the stored field, not read from the checkbox. Example:
		// dh "1" sends "0", and any other stored value sends "1".
		case R.id.cb_dianhuakaiguan:
			// 报警电话开关
			if (LocationServiceActivity.mObject != null && LocationServiceActivity.mObject.dh.equals("1")) {
				setMethod("DH", "0");
			} else {
				setMethod("DH", "1");
			}
			break;
		case R.id.cb_tcbjkg:
			// 拖车报警开关
			if (LocationServiceActivity.mObject != null && LocationServiceActivity.mObject.tc.equals("1")) {
				setMethod("TC", "0");
			} else {
				setMethod("TC", "1");
			}
			break;
		case R.id.cb_asbjkg:
			// 碰撞报警开关
			if (LocationServiceActivity.mObject != null && LocationServiceActivity.mObject.as.equals("1")) {
				setMethod("AS", "0");
			} else {
				setMethod("AS", "1");
			}
			break;
		case R.id.cb_ddbjkg:
			// 低电报警开关
			if (LocationServiceActivity.mObject != null && LocationServiceActivity.mObject.DD.equals("1")) {
				setMethod("DD", "0");
			} else {
				setMethod("DD", "1");
			}
			break;
		// Cut-off goes through confirmation dialogs first. Restore, below, sends BB "0" directly
		// with no confirmation.
		case R.id.ll_ycdyd:// 远程断油断电
			if (LocationServiceActivity.mObject != null) {
				setYCDYD();
			} else {
				Toast.makeText(this, getString(R.string.can_not_get_target_pos), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_hfyl:// 恢复油量
			if (LocationServiceActivity.mObject != null) {
				setMethod("BB", "0");
			} else {
				Toast.makeText(this, getString(R.string.can_not_get_target_pos), Toast.LENGTH_SHORT).show();
			}
			break;
		// Works like the checkboxes: the stored ACC value "1" sends "0", and anything else sends
		// "1".
		case R.id.ll_accxhl:// ACC信号线
			if (LocationServiceActivity.mObject != null) {
				if (LocationServiceActivity.mObject.ACC.equals("1")) {
					setMethod("ACC", "0");
				} else {
					setMethod("ACC", "1");
				}
			} else {
				Toast.makeText(this, getString(R.string.can_not_get_target_pos), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_hmgl:
			// 号码管理 电话提醒 点击
			Intent hmglIntent = new Intent(AdvancedSettingsActivity.this, PhoneNumManageActivity.class);
			hmglIntent.putExtra("mObjectInfo", mObjectInfo);
			startActivity(hmglIntent);
			break;
		// These notification screens are opened with request code 100; onActivityResult does
		// nothing beyond the superclass call.
		case R.id.rl_bcbj:
			// 拔出报警通知
			Intent bjIntent = new Intent(AdvancedSettingsActivity.this, NotificationSettingActivity.class);
			bjIntent.putExtra("title", "拔出报警通知");
			bjIntent.putExtra("type", "DDEx");
			bjIntent.putExtra("mObjectInfo", mObjectInfo);
			startActivityForResult(bjIntent, 100);
			break;
		case R.id.rl_ddbj:
			// 低电报警通知
			Intent ddbjIntent = new Intent(AdvancedSettingsActivity.this, NotificationSettingActivity.class);
			ddbjIntent.putExtra("title", "低电报警通知");
			ddbjIntent.putExtra("type", "DDYEx");
			ddbjIntent.putExtra("mObjectInfo", mObjectInfo);
			startActivityForResult(ddbjIntent, 100);
			break;
		case R.id.rl_zdbj:
			// 震动报警通知
			Intent zdbjIntent = new Intent(AdvancedSettingsActivity.this, NotificationSettingActivity.class);
			zdbjIntent.putExtra("title", "震动报警通知");
			zdbjIntent.putExtra("type", "vibcEx");
			zdbjIntent.putExtra("mObjectInfo", mObjectInfo);
			startActivityForResult(zdbjIntent, 100);
			break;
		default:
			break;
		}
	}

	/**
	 * The first dialog asks for confirmation. The next step needs a speed under 10 and non-empty
	 * longitude and latitude. Example: speed "35" leads to setYCDYD2. An unparsable speed such as
	 * "" throws NumberFormatException, and then only the coordinates decide.
	 */
	private void setYCDYD() {
		new AlertDialog.Builder(AdvancedSettingsActivity.this).setTitle(getString(R.string.tip)).setMessage(getString(R.string.cutoff_oil_warning_1))
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (Float.parseFloat(LocationServiceActivity.mObject.mSpeed) < 10 && !LocationServiceActivity.mObject.mLon.equals("") && !LocationServiceActivity.mObject.mLat.equals("")) {
								setYCDYD3();
							} else {
								setYCDYD2();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							if (!LocationServiceActivity.mObject.mLon.equals("") && !LocationServiceActivity.mObject.mLat.equals("")) {
								setYCDYD3();
							} else {
								setYCDYD2();
							}
						}
					}
				}).setNegativeButton(getString(R.string.cancle), null).create().show();
	}

	/**
	 * Information only: its single button sends no order.
	 */
	private void setYCDYD2() {
		new AlertDialog.Builder(AdvancedSettingsActivity.this).setTitle(getString(R.string.tip)).setMessage(getString(R.string.cutoff_oil_warning_2))
				.setPositiveButton(getString(R.string.confirm), null).create().show();
	}

	/**
	 * Last confirmation, with the vehicle name filled into the message. Only this dialog's confirm
	 * button sends BB "1".
	 */
	private void setYCDYD3() {
		new AlertDialog.Builder(AdvancedSettingsActivity.this).setTitle(getString(R.string.tip))
				.setMessage(String.format(getString(R.string.cutoff_oil_warning_3), LocationServiceActivity.mObject.mObjectName))
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setMethod("BB", "1");
					}
				}).setNegativeButton(getString(R.string.cancle), null).create().show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause here is paired with the resume call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order status is fetched again on every resume, on a new thread, and the call is
		// given the shared object; the screen is then redrawn from it.
		new Thread(runnable).start();
		MobclickAgent.onResume(this);
	}

	/**
	 * Runs off the main thread. The views are touched only later, through the handler's message 2.
	 */
	Runnable	runnable	= new Runnable() {

								@Override
								public void run() {
									ObjectList.getOrderStatus(UserPref.getInstance().getUserType(), LocationServiceActivity.mObject);
									handler.sendEmptyMessage(2);
								}
							};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends one order on a background thread. objectid, pname and pvalue are fixed at
	 * construction.
	 */
	private class SetThread extends Thread {
		String	objectid;
		String	pname;
		String	pvalue;

		public SetThread(String objectid, String pname, String pvalue) {
			super();
			this.objectid = objectid;
			this.pname = pname;
			this.pvalue = pvalue;
		}

		@Override
		public void run() {
			// Message 0 puts up the progress dialog before the blocking network call starts.
			handler.sendEmptyMessage(0);
			Message msg = new Message();
			// The returned Bundle is read for "Result" and "Reason". "pname" is added so the
			// handler knows which switch to revert on failure.
			Bundle b = ObjectList.setOrder(objectid, pname, pvalue, MainActivity.isUserType);
			b.putString("pname", pname);
			// Only a Result of "1" updates the shared object. That happens before message 1 is
			// sent, so initStatus redraws from the new value.
			if (b.getString("Result").equals("1")) {
				if (pname.equals("BB")) {
					LocationServiceActivity.mObject.BB = pvalue;
				} else if (pname.equals("ACC")) {
					LocationServiceActivity.mObject.ACC = pvalue;
				} else if (pname.equals("DH")) {
					LocationServiceActivity.mObject.dh = pvalue;
				} else if (pname.equals("TC")) {
					LocationServiceActivity.mObject.tc = pvalue;
				} else if (pname.equals("AS")) {
					LocationServiceActivity.mObject.as = pvalue;
				} else if (pname.equals("DD")) {
					LocationServiceActivity.mObject.DD = pvalue;
				}
			}
			// Message 1 always follows message 0 from this thread, whatever the result, so the
			// progress dialog is dismissed.
			msg.what = 1;
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created on the main thread during construction, so all three message kinds run there.
	 */
	private Handler	handler	= new Handler(new Handler.Callback() {
								// Kept between message 0, which creates it, and message 1, which
								// dismisses it.
								ProgressDialog	progressDialog;

								@Override
								public boolean handleMessage(Message msg) {
									switch (msg.what) {
									case 0:
										progressDialog = ProgressDialog.show(AdvancedSettingsActivity.this, "", getString(R.string.doing_setting));
										progressDialog.setCanceledOnTouchOutside(false);
										break;
									case 1:
										if (progressDialog != null)
											progressDialog.dismiss();
										Bundle b = msg.getData();
										// On success the whole screen is redrawn from the updated
										// shared object through initStatus.
										if (b.getString("Result").equals("1")) {
											Toast.makeText(AdvancedSettingsActivity.this, b.getString("Reason"), Toast.LENGTH_SHORT).show();
											initStatus();
										} else {
											Toast.makeText(AdvancedSettingsActivity.this, b.getString("Reason"), Toast.LENGTH_SHORT).show();
											// 设置失败，开关恢复原状态
											if (b.getString("pname").equals("DH")) {
												cb_dianhuakaiguan.setChecked(!cb_dianhuakaiguan.isChecked());
											} else if (b.getString("pname").equals("TC")) {
												cb_tcbjkg.setChecked(!cb_tcbjkg.isChecked());
											} else if (b.getString("pname").equals("AS")) {
												cb_asbjkg.setChecked(!cb_asbjkg.isChecked());
											} else if (b.getString("pname").equals("DD")) {
												cb_ddbjkg.setChecked(!cb_ddbjkg.isChecked());
											}
										}
										break;
									// Sent by the resume refresh; redraws the screen from the
									// freshly fetched status.
									case 2:
										initStatus();
										break;
									default:
										break;
									}
									return true;
								}
							});
}
