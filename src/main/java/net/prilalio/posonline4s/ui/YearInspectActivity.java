/*
 * Lets the user pick the next annual inspection date for one object, upload it, and open the
 * inspection record screen. The date field opens a DatePickerDialog through showDialog(0) and
 * onCreateDialog, which writes a zero-padded yyyy-MM-dd string into it. Submit starts a
 * SyncDataToServer thread running setCurCarNjData, which validates the date, calls the server and
 * reports each outcome as a numeric message to mHandler. mHandler runs on the activity's thread
 * and owns the progress dialog. mObjectId and mNextInspectDate come from the Intent or saved state
 * and are written back on save.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.HomePageRefresh;
import net.prilalio.posonline4s.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class YearInspectActivity extends BaseSlideBackActivity implements
		View.OnClickListener {
	/**
	 * Tapping this field opens the date picker, and its text is what setCurCarNjData validates and
	 * uploads.
	 */
	private EditText btn_njdqtime;
	private Button btn_nj_submit;
	private Dialog mdialog;
	private TextView tv_errmsg;
	private Context mContext;
	private Calendar c;
	private Intent forwardIntent;
	private String mObjectId;
	private String mNextInspectDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year_inspect);
		initData(savedInstanceState);
		initViews();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		if (savedInstanceState != null) {
			// Restores with empty-string defaults, whereas the Intent path below leaves a field
			// null when its extra is absent.
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mNextInspectDate = savedInstanceState.getString(
					"mNextInspectDate", "");
		} else {
			Intent fromIntent = getIntent();
			mObjectId = fromIntent.getStringExtra("mObjectId");
			mNextInspectDate = fromIntent.getStringExtra("mNextInspectDate");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mObjectId", mObjectId);
		outState.putString("mNextInspectDate", mNextInspectDate);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setUpActionBar();

		btn_njdqtime = (EditText) findViewById(R.id.btn_njdqtime);
		btn_nj_submit = (Button) findViewById(R.id.btn_nj_submit);
		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);

		// Both null and empty skip the prefill and leave the field's layout text.
		if (mNextInspectDate != null && !mNextInspectDate.equals("")) {
			btn_njdqtime.setText(mNextInspectDate);
		}

		btn_njdqtime.setOnClickListener(this);
		btn_nj_submit.setOnClickListener(this);
	}

	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);

		((TextView) v.findViewById(R.id.ab_title)).setText("年检提醒");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("年检记录");

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT);
		actionBar.setCustomView(v, layout);
	}

	// 改写日历ONCREATE对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity keeps the dialog returned for an id and reuses it on later showDialog(0) calls,
		// so the picker starts at the date it was first created with.
		mdialog = null;
		switch (id) {
		case 0:
			c = Calendar.getInstance();
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() { // 注册监听函数
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1, and the four branches add a
							// leading 0 to a month or day below 10. Example: monthOfYear 2 and
							// dayOfMonth 5 give the year followed by "-03-05", matching the
							// yyyy-MM-dd pattern parsed on submit.
							if (monthOfYear + 1 > 9) {
								if (dayOfMonth > 9) {
									btn_njdqtime.setText(new StringBuilder()
											.append(year).append("-")
											.append(monthOfYear + 1)
											.append("-").append(dayOfMonth));
								} else {
									btn_njdqtime.setText(new StringBuilder()
											.append(year).append("-")
											.append(monthOfYear + 1)
											.append("-0").append(dayOfMonth));
								}
							} else {
								if (dayOfMonth > 9) {
									btn_njdqtime.setText(new StringBuilder()
											.append(year).append("-0")
											.append(monthOfYear + 1)
											.append("-").append(dayOfMonth));
								} else {
									btn_njdqtime.setText(new StringBuilder()
											.append(year).append("-0")
											.append(monthOfYear + 1)
											.append("-0").append(dayOfMonth));
								}
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return mdialog;
	}

	// 年检数据上传
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Codes: 101 shows progress, 200 success, 404 bad or unreadable reply, 502 empty or
		// unreadable date, 503 date before today, 1404 null objectId, 2404 no response, 4404 server
		// refusal. Every code except 101 closes the progress dialog if it exists.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			// This Handler took the looper of the thread that built the activity, so the UI work
			// for results sent from the worker thread runs there.
			switch (msg.what) {
			case 101: // 进度条
				// Cancelable is true, so Back can close it, but touches outside do not; each
				// upload creates a new dialog and stores it here so later codes can close it.
				progressDialog = ProgressDialog.show(mContext, "", "", false,
						true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 200: // 年检提醒设置成功
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// finish() only schedules the close, so the event post and the toast below still
				// run.
				finish();
				EventBus.getDefault().post(new HomePageRefresh(),
						"refresh_home_page");// 刷新首页
				Toast.makeText(mContext, "年检提醒设置成功！", Toast.LENGTH_SHORT).show();
				break;
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 502:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT)
						.show();
				break;
			case 503:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "提醒日期不能早于当前日期",
						Toast.LENGTH_SHORT).show();
				break;
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2404:
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 4404:
				// msg.obj holds the server's Reason string set by setCurCarNjData.
				tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	// 数据上传线程
	public class SyncDataToServer extends Thread {
		String objectId;

		public SyncDataToServer(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// The looper lets this worker thread show the toast in setCurCarNjData. It is quit
			// before loop(), so the thread ends after the upload.
			Looper.prepare();
			// The progress dialog is requested before any validation, so each result code after it
			// has to close it.
			mHandler.sendEmptyMessage(101);

			setCurCarNjData(objectId);

			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	// 当前车牌年检数据上传
	public void setCurCarNjData(String objectId) {
		// Runs on the worker thread and reads the date field from there. Outcomes: null objectId
		// sends 1404, empty or unparseable text 502, a date before today 503, no response stream
		// 2404, an unreadable reply 404, a refusal 4404, otherwise 200.
		if (objectId != null) {
			if (btn_njdqtime.getText().toString().equals("")) {
				mHandler.sendEmptyMessage(502);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				java.util.Date d = null;
				java.util.Date now = null;
				try {
					d = sdf.parse(btn_njdqtime.getText().toString());
					// Today is formatted and parsed back to drop the time of day, so both values
					// are at midnight. Example: picking today's date gives d equal to now,
					// before() is false, and the upload goes ahead; only earlier days get 503.
					now = sdf.parse(sdf.format(new Date()));
				} catch (ParseException e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(502);
					return;
				}
				if (d.before(now)) {
					mHandler.sendEmptyMessage(503);
				} else {
					String url = Network.PATH2
							+ "MII/InspectionInfo.aspx?fun=2&objectId="
							+ objectId + "&time="
							+ btn_njdqtime.getText().toString();

					// Only spaces are escaped; the other query characters go in as typed.
					url = url.replace(" ", "%20");
					InputStream inputStream = Network.getResponse(url);
					if (inputStream == null) {
						UIHelper.ToastMessage(mContext, R.string.network_error);
						mHandler.sendEmptyMessage(2404);
					} else {
						try {
							String jsonStr = ObjectList.inputStreamTOString(
									inputStream, "UTF-8");
							Log.e("merr_url", url);
							Log.e("merr_jsonStr", jsonStr);

							if (jsonStr != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											jsonStr);
									JSONObject objectMG = jsonObject
											.getJSONObject("MG");
									// 负责获取与Status相关资料
									JSONObject statusValObj = objectMG
											.getJSONObject("Status");

									// Only "0" counts as a refusal, and any other Result string is
									// taken as success; a missing MG, Status or Result key throws
									// JSONException and leads to 404.
									if (statusValObj.getString("Result")
											.equals("0")) {
										Message msg = new Message();
										msg.what = 4404;
										msg.obj = statusValObj
												.getString("Reason");
										mHandler.sendMessage(msg);
										Log.e("Byjlinfo_url", url);
										Log.e("Byjlinfo_jsonData", jsonStr);
									} else {
										mHandler.sendEmptyMessage(200);
									}
								} catch (JSONException je) {
									je.printStackTrace();
									Log.e("myerr", "JSON解析错误");
									mHandler.sendEmptyMessage(404);
								}
							} else {
								mHandler.sendEmptyMessage(404);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(404);
						}
					}
				}
			}
		} else {
			mHandler.sendEmptyMessage(1404);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:// 跳转年检记录
			// Hands mObjectId on under the same key this activity reads it from.
			forwardIntent = new Intent(this, YearInspectRecordActivity.class);
			forwardIntent.putExtra("mObjectId", mObjectId);
			startActivity(forwardIntent);
			break;
		case R.id.btn_njdqtime:
			showDialog(0);
			break;
		case R.id.btn_nj_submit:
			// Each tap starts its own thread and so its own progress dialog.
			new SyncDataToServer(mObjectId).start();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics library sees each visible period of
		// this activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
