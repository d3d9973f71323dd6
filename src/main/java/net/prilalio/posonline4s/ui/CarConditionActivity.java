/*
 * Shows a vehicle's condition: a worker thread fetches a VOC record, parses four gauge readings
 * from it, and posts message codes to a main-thread Handler, which fills the text views and
 * rotates four pointer images. The worker writes mVOC, mReason and the four reading fields before
 * posting, and the Handler reads them on the main thread. Pull-to-refresh and the update button
 * both restart the fetch through loadData. The theme comes from ThemePref or the saved state;
 * toggling it writes the preference and restarts the activity so onCreate applies the new style.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.bean.VOC;
import net.prilalio.posonline4s.pref.ThemePref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;
import net.prilalio.posonline4s.widget.SimpleDialogBuilder;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as the click handler, dispatching on the view id, and as the pull-to-refresh listener that
 * initViews registers.
 */
public class CarConditionActivity extends BaseSlideBackActivity implements
		View.OnClickListener, OnRefreshListener {

	private Context mContext;
	private PullToRefreshLayout mPullToRefreshLayout;
	private TextView mTitle;
	private TextView mLastDiagnoseInfo;
	private TextView mLastRecvTime;
	private TextView mAccStatus;
	private TextView mVoltage;
	private TextView mTotalMileage;
	private TextView mTotalOil;
	private TextView mAvgOil;
	private TextView mEnduranceMileage;
	private TextView mCarDoor;
	private TextView mCarWindow;
	private TextView mCarGears;
	private TextView mCarLight;
	private ImageView mCarSpeedPointer;
	private ImageView mRPMPointer;
	private ImageView mOilPointer;
	private ImageView mWaterPointer;
	private MyToast mToast;
	private UserPref mUserPref;
	private String mUserAndPwd;
	private String mObjectId;
	/**
	 * Replaced by a new thread on every loadData call, so several fetches can be in flight when
	 * refreshes overlap.
	 */
	private GetVOCInfo getVOCInfo;
	private Animation mCarSpeedAnim;
	private Animation mRPMAnim;
	private Animation mOilAnim;
	private Animation mWaterAnim;
	private final ThemePref mThemePref = ThemePref.getInstance();

	private ObjectInfo mObjectInfo;

	/**
	 * Used with RELATIVE_TO_SELF, this places the vertical pivot at the middle of each pointer
	 * image, as the 0.5F x pivot does horizontally.
	 */
	private float pivotValue = 0.5F;
	private int mCarSpeedPointerAngle;
	private int mRPMPointerAngle;
	private int mOilPointerAngle;
	private int mWaterPointerAngle;

	/**
	 * Per-gauge angle offsets: toDegrees is used for speed and RPM, toDegrees2 for oil, toDegrees3
	 * only at startup. None is reassigned in this class, so each adds zero.
	 */
	private float toDegrees = 0.0F;
	private float toDegrees1 = 0.0F;
	private float toDegrees2 = 0.0F;
	private float toDegrees3 = 0.0F;

	/**
	 * The angle each pointer was last sent to. It is the start of the next rotation, so a pointer
	 * turns on from where it rests instead of snapping back to zero.
	 */
	private float mCarSpeedAlreadyAngled = 0.0F;
	private float mRPMAlreadyAngled = 0.0F;
	private float mOilAlreadyAngled = 0.0F;
	private float mWaterAleadyAngled = 0.0F;
	private VOC mVOC;

	/**
	 * Written by GetVOCInfo before it posts message 4, then shown as a toast by the Handler.
	 */
	private String mReason = "";

	/**
	 * These four readings are set on the worker thread before message 5 and read by updateViews; a
	 * value that failed to parse is stored as 0.
	 */
	private float mCarSpeed = 0.0F;

	private float mRPM = 0.0F;

	private float mWaterTemp = 0.0F;

	private float mOil = 0.0F;

	/**
	 * Style resource applied in onCreate; it is kept across recreation under "themeId" and flipped
	 * by the theme button.
	 */
	private int mCurThemeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved id wins over the preference, so a recreated activity keeps the theme it had.
		// setTheme has to run before setContentView so the inflated layout picks up that style.
		if (savedInstanceState != null)
			mCurThemeId = savedInstanceState.getInt("themeId");
		else
			mCurThemeId = mThemePref
					.getCarConditionTheme(R.style.CarCondition_Theme_Night);
		setTheme(mCurThemeId);
		setContentView(R.layout.activity_car_condition);
		// loadData comes last because the Handler touches mPullToRefreshLayout, and the worker
		// reads mObjectId and mUserAndPwd set by initData.
		initData(savedInstanceState);
		initViews();
		loadData();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mToast = MyToast.getInstance(mContext);
		mUserPref = UserPref.getInstance();
		// When state is restored, the strings fall back to "" if missing; a first start takes
		// credentials and object id from UserPref and the object info from the intent extra.
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mObjectInfo = (ObjectInfo) savedInstanceState
					.getSerializable("mObjectInfo");
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mObjectId = mUserPref.getUserObjectid();
			mObjectInfo = (ObjectInfo) this.getIntent().getSerializableExtra(
					"mObjectInfo");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("themeId", mCurThemeId);
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mObjectId", mObjectId);
		outState.putSerializable("mObjectInfo", mObjectInfo);
		// Writes the same keys that onCreate and initData read back.
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		mPullToRefreshLayout = (PullToRefreshLayout) this
				.findViewById(R.id.ptr_layout);
		// allChildrenArePullable lets a pull on any child start a refresh, which arrives in
		// onRefreshStarted.
		ActionBarPullToRefresh.from(this).listener(this)
				.allChildrenArePullable().setup(mPullToRefreshLayout);

		mLastDiagnoseInfo = (TextView) this
				.findViewById(R.id.last_diagnose_info);
		mLastRecvTime = (TextView) this.findViewById(R.id.last_recv_time);
		mAccStatus = (TextView) this.findViewById(R.id.tv_acc_status);
		mVoltage = (TextView) this.findViewById(R.id.tv_voltage_val);
		mTotalMileage = (TextView) this.findViewById(R.id.tv_total_mileage);
		mTotalOil = (TextView) this.findViewById(R.id.tv_total_oil);
		mAvgOil = (TextView) this.findViewById(R.id.tv_avg_oil);
		mEnduranceMileage = (TextView) this
				.findViewById(R.id.tv_endurance_mileage);
		mCarDoor = (TextView) this.findViewById(R.id.tv_car_door);
		mCarWindow = (TextView) this.findViewById(R.id.tv_car_window);
		mCarGears = (TextView) this.findViewById(R.id.tv_car_gears);
		mCarLight = (TextView) this.findViewById(R.id.tv_car_light);
		mCarSpeedPointer = (ImageView) this
				.findViewById(R.id.iv_car_speed_pointer);
		mRPMPointer = (ImageView) this.findViewById(R.id.iv_rpm_pointer);
		mOilPointer = (ImageView) this.findViewById(R.id.iv_oil_pointer);
		mWaterPointer = (ImageView) this.findViewById(R.id.iv_water_pointer);
		// Has to run after the pointer views are found, since each init method attaches its
		// animation to one of them.
		initAnims();
	}

	private void setupActionBar() {
		final ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		// A custom view fills the bar; it sets the title and the label of the right-hand button
		// that onClick handles.
		actionBar.setDisplayShowCustomEnabled(true);
		final View v = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.actionbar_simple_layout, null);
		mTitle = (TextView) v.findViewById(R.id.ab_title);
		mTitle.setText("车况");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("历史故障");
		final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void initAnims() {
		initSpeedAnim();
		initRPMAnim();
		initOilAnim();
		initWaterAnim();
	}

	private void initSpeedAnim() {
		// The pivot is the centre of the pointer image. toDegrees is 0 here, so this places the
		// pointer at rest without visible movement.
		mCarSpeedAnim = new RotateAnimation(mCarSpeedAlreadyAngled, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, pivotValue);
		mCarSpeedAnim.setDuration(1500);
		mCarSpeedPointer.setAnimation(mCarSpeedAnim);
		mCarSpeedAnim.startNow();
		// The animation only plays on later frames, so setting fill-after after startNow still
		// holds the pointer at its end angle.
		mCarSpeedAnim.setFillAfter(true);
		// With toDegrees at zero this leaves the stored angle at 0, which updateDashboard then
		// uses as its starting angle.
		mCarSpeedAlreadyAngled += toDegrees;
	}

	private void initRPMAnim() {
		mRPMAnim = new RotateAnimation(mRPMAlreadyAngled, toDegrees1,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, pivotValue);
		mRPMAnim.setDuration(1500);
		mRPMPointer.setAnimation(mRPMAnim);
		mRPMAnim.startNow();
		mRPMAnim.setFillAfter(true);
		mRPMAlreadyAngled += toDegrees1;
	}

	private void initOilAnim() {
		mOilAnim = new RotateAnimation(mOilAlreadyAngled, toDegrees2,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, pivotValue);
		mOilAnim.setDuration(1500);
		mOilPointer.setAnimation(mOilAnim);
		mOilAnim.startNow();
		mOilAnim.setFillAfter(true);
		mOilAlreadyAngled += toDegrees2;
	}

	private void initWaterAnim() {
		mWaterAnim = new RotateAnimation(mWaterAleadyAngled, toDegrees3,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, pivotValue);
		mWaterAnim.setDuration(1500);
		mWaterPointer.setAnimation(mWaterAnim);
		mWaterAnim.startNow();
		mWaterAnim.setFillAfter(true);
		mWaterAleadyAngled += toDegrees3;
	}

	/**
	 * Runs on every refresh and button press; objectId is fixed when the thread is built, while
	 * credentials are read when it runs.
	 */
	private void loadData() {
		getVOCInfo = new GetVOCInfo(mObjectId);
		getVOCInfo.start();
	}

	@SuppressWarnings("deprecation")
	private void updateViews() {
		mLastRecvTime.setText("上次更新时间: " + mVOC.getLastRcvTime());

		mLastDiagnoseInfo.setText(Html.fromHtml(String.format(
				getString(R.string.last_diagnose_info_html),
				mVOC.getLastRcvTime(), mVOC.getMain_Grade(), mVOC.getBDCount())));

		// Acc codes "0" to "3" map to RUN, STOP, ALARM and OFFLINE; any other value leaves the
		// previous text on screen.
		if (mVOC.getAcc().equals("0")) {
			mAccStatus.setText("RUN");
		} else if (mVOC.getAcc().equals("1")) {
			mAccStatus.setText("STOP");
		} else if (mVOC.getAcc().equals("2")) {
			mAccStatus.setText("ALARM");
		} else if (mVOC.getAcc().equals("3")) {
			mAccStatus.setText("OFFLINE");
		}

		mVoltage.setText(new StringBuilder().append(mVOC.getP42AB()).append(
				"V"));

		mTotalMileage.setText(mVOC.getTotal_Mileage());
		mTotalOil.setText(mVOC.getTotal_Oil());
		mAvgOil.setText(mVOC.getTotal_AvgOil());
		mEnduranceMileage.setText(mVOC.getEnd_Mileage());
		mCarDoor.setText(mVOC.getCar_Door());
		mCarWindow.setText(mVOC.getCar_Window());
		mCarGears.setText(mVOC.getCar_Gears());
		mCarLight.setText(mVOC.getCar_Light());

		// A speed or RPM that parsed to zero reaches the gauges as 0.0F, while oil and water are
		// passed through unchanged.
		if (mCarSpeed != 0 && mRPM != 0)
			updateDashboard(mCarSpeed, mRPM, mOil, mWaterTemp);
		else if (mCarSpeed == 0 && mRPM != 0)
			updateDashboard(0.0F, mRPM, mOil, mWaterTemp);
		else if (mCarSpeed != 0 && mRPM == 0)
			updateDashboard(mCarSpeed, 0.0F, mOil, mWaterTemp);
		else
			updateDashboard(0.0F, 0.0F, mOil, mWaterTemp);
	}

	/**
	 * Converts each reading into an angle and animates the pointer from its last angle to the new
	 * one. Speed covers 180 degrees over 200, so 100 gives 90; casting to int truncates, so 55
	 * gives 49.5 and then 49.
	 */
	private void updateDashboard(float carSpeed, float rpm, float oil,
			float waterTemp) {
		// speed
		mCarSpeedPointerAngle = (int) (carSpeed / 200 * 180f + toDegrees);

		if (mCarSpeedPointerAngle > mCarSpeedAlreadyAngled) {
			mCarSpeedAnim = new RotateAnimation(mCarSpeedAlreadyAngled,
					mCarSpeedPointerAngle, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, pivotValue);
		} else {
			// Turning backward, end = already - (already - target), which is the target itself
			// because the stored angles are always whole numbers; for example 90 back to 49 gives
			// temp 41 and an end of 49.
			int temp = (int) (mCarSpeedAlreadyAngled - mCarSpeedPointerAngle);
			mCarSpeedAnim = new RotateAnimation(mCarSpeedAlreadyAngled,
					mCarSpeedAlreadyAngled - temp, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, pivotValue);
		}
		// Stored straight away, so a refresh that arrives mid-animation starts its rotation from
		// this target, not from the angle shown on screen.
		mCarSpeedAlreadyAngled = mCarSpeedPointerAngle;
		mCarSpeedAnim.setDuration(1000L);
		mCarSpeedPointer.setAnimation(mCarSpeedAnim);
		mCarSpeedAnim.startNow();
		mCarSpeedAnim.setFillAfter(true);
		// RPM
		mRPMPointerAngle = (int) (rpm / 7500.0 * 180.0 + toDegrees);

		if (mRPMPointerAngle > mRPMAlreadyAngled) {
			mRPMAnim = new RotateAnimation(mRPMAlreadyAngled,
					mRPMPointerAngle, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, pivotValue);
		} else {
			int temp = (int) (mRPMAlreadyAngled - mRPMPointerAngle);
			mRPMAnim = new RotateAnimation(mRPMAlreadyAngled,
					mRPMAlreadyAngled - temp, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, pivotValue);
		}
		mRPMAlreadyAngled = mRPMPointerAngle;
		mRPMAnim.setDuration(2000L);
		mRPMPointer.setAnimation(mRPMAnim);
		mRPMAnim.startNow();
		mRPMAnim.setFillAfter(true);
		// Oil
		mOilPointerAngle = (int) (oil / 100 * 180f + toDegrees2);

		if (mOilPointerAngle > mOilAlreadyAngled) {
			mOilAnim = new RotateAnimation(mOilAlreadyAngled, mOilPointerAngle,
					Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, pivotValue);
		} else {
			int temp = (int) (mOilAlreadyAngled - mOilPointerAngle);
			mOilAnim = new RotateAnimation(mOilAlreadyAngled,
					mOilAlreadyAngled - temp, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, pivotValue);
		}
		mOilAlreadyAngled = mOilPointerAngle;
		mOilAnim.setDuration(1000L);
		mOilPointer.setAnimation(mOilAnim);
		mOilAnim.startNow();
		mOilAnim.setFillAfter(true);
		// Water
		mWaterPointerAngle = (int) (waterTemp + 40);

		if (mWaterPointerAngle > mWaterAleadyAngled) {
			mWaterAnim = new RotateAnimation(mWaterAleadyAngled,
					mWaterPointerAngle, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, pivotValue);
		} else {
			int temp = (int) (mWaterAleadyAngled - mWaterPointerAngle);
			mWaterAnim = new RotateAnimation(mWaterAleadyAngled,
					mWaterAleadyAngled - temp, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, pivotValue);
		}
		mWaterAleadyAngled = mWaterPointerAngle;
		mWaterAnim.setDuration(1000L);
		mWaterPointer.setAnimation(mWaterAnim);
		mWaterAnim.startNow();
		mWaterAnim.setFillAfter(true);
	}

	/**
	 * Fetch worker: posts 1 to start the spinner, then 4 on failure or 5 on success; each ends the
	 * spinner in the Handler.
	 */
	private class GetVOCInfo extends Thread {
		String objectId;

		public GetVOCInfo(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Gives this thread a looper of its own; mHandler belongs to the main looper, so what
			// it does with these messages runs on the UI thread.
			Looper.prepare();
			mHandler.sendEmptyMessage(1);
			Bundle bundle = ObjectList.GetVOCOBDinfo(mUserAndPwd, objectId);
			// A "Result" of "0" marks failure, with the text in "Reason"; any other value means a
			// serialized VOC is stored under "voc".
			if (bundle.get("Result").equals("0")) {
				mReason = bundle.getString("Reason");
				mHandler.sendEmptyMessage(4);
			} else {
				mVOC = (VOC) bundle.getSerializable("voc");
				// Each reading is parsed on its own, so one non-numeric field becomes 0 without
				// stopping the others.
				try {
					mCarSpeed = Float.parseFloat(mVOC.getSpeed());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mCarSpeed = 0f;
				}
				try {
					mRPM = Float.parseFloat(mVOC.getP0CAB());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mRPM = 0f;
				}
				try {
					mWaterTemp = Float.parseFloat(mVOC.getP05A());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mWaterTemp = 0.0F;
				}
				try {
					mOil = Float.parseFloat(mVOC.getP2FA());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mOil = 0.0F;
				}
				// Sent only after all four readings are assigned, so updateViews sees a complete
				// set.
				mHandler.sendEmptyMessage(5);
			}
			// The looper is quit first, so loop() returns at once and the thread ends after the
			// fetch.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, the main thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mPullToRefreshLayout.setRefreshing(true);
				break;
			case 4:
				mPullToRefreshLayout.setRefreshComplete();
				mToast.toastMsg(mReason);
				// On failure every gauge gets zero, which turns speed, RPM and oil to 0 degrees
				// and water to 40.
				updateDashboard(0.0F, 0.0F, 0.0F, 0.0F);
				break;
			case 5:
				mPullToRefreshLayout.setRefreshComplete();
				updateViews();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	private void exit() {
		finish();
		// No animation for the activity being revealed, while this one slides out downward.
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			exit();
			break;
		case R.id.ab_menu_right_btn:
			startActivity(new Intent(mContext, HistoryFaultActivity.class));
			break;
		case R.id.last_diagnose_info:
			// An isobd value of -1 gets a "not supported" dialog. Otherwise the diagnose screen
			// receives mVOC as left by the latest successful fetch.
			if (mObjectInfo.getIsobd() == -1) {
				new SimpleDialogBuilder(mContext)
						.setTitle(R.string.prompt)
						.setMessage("该车辆不支持OBD检测")
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				Intent intent = new Intent(this, CarDiagnoseActivity.class);
				intent.putExtra("mVOC", mVOC);
				startActivity(intent);
			}

			break;
		case R.id.tv_cc_update_btn:
			loadData();
			break;
		case R.id.iv_theme_change_btn:
			// Night becomes Day and any other id becomes Night; the commit has to finish before
			// reload so the new instance reads the updated preference.
			mThemePref
					.beginTransaction()
					.setCarConditionTheme(
							mCurThemeId == R.style.CarCondition_Theme_Night ? R.style.CarCondition_Theme_Day
									: R.style.CarCondition_Theme_Night)
					.commit();
			reload();
			break;
		}
	}

	/**
	 * Restarts with the same intent, so the mObjectInfo extra carries over. The new instance has
	 * no saved state, so onCreate reads the theme from the preference, and the zero transitions
	 * plus the flag hide the swap.
	 */
	protected void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public void onRefreshStarted(View view) {
		this.loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports paused and resumed activity to the analytics agent, in matching pairs with
		// onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
