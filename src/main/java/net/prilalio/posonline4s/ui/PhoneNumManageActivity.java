/*
 * Lets the user view and edit up to three phone numbers for the object held in the shared
 * LocationServiceActivity.mObject, then send them to the server. On create, the comma-separated
 * Num string of that shared object fills the three fields. Submitting checks the first number and
 * starts a SetThread, which calls ObjectList.setOrder off the main thread and reports back only
 * through mHandler messages. On success the handler writes the sent numbers back into the shared
 * object and closes the screen, returning RESULT_OK when the launching intent carried a yjsf
 * extra.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;

public class PhoneNumManageActivity extends BaseSlideBackActivity implements View.OnClickListener {

    private Context mContext;
    private EditText et_phonenumber1;
    private EditText et_phonenumber2;
    private EditText et_phonenumber3;
    /**
     * Used only for its object id when submitting; restored from saved state on recreation,
     * otherwise taken from the mObjectInfo intent extra.
     */
    private ObjectInfo mObjectInfo;

    /**
     * Set when the launching intent has a yjsf extra, whatever its value; decides whether a
     * successful save reports RESULT_OK to the caller.
     */
    boolean isYjsf = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonemanage);

        initData(savedInstanceState);
        initViews();
        
        if(LocationServiceActivity.mObject != null){
            
            Log.i("aaaa", LocationServiceActivity.mObject.Num);
            
            // Num has a leading comma, the same form SetThread builds, so strs[0] is empty and the
            // numbers start at index 1. The -1 limit keeps trailing empty entries, e.g.
            // ",111,222," splits into "", "111", "222", "" and fills the first two fields.
            String[] strs = LocationServiceActivity.mObject.Num.split(",",-1);
          
            // Fewer entries fill only the leading fields; a Num with no comma gives a single entry
            // and leaves every field blank.
            if (strs.length >= 4) {
                et_phonenumber1.setText(strs[1]);
                et_phonenumber2.setText(strs[2]);
                et_phonenumber3.setText(strs[3]);
            }else if (strs.length >= 3) {
                et_phonenumber1.setText(strs[1]);
                et_phonenumber2.setText(strs[2]);
            }else if (strs.length >= 2) {
                et_phonenumber1.setText(strs[1]);
            }
            
        }else{
            // With no shared object the fields stay empty, and a later submit toasts again and
            // closes the screen.
            ShowToast(getString(R.string.can_not_get_target_pos));
        }
        
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("yjsf")) {
            isYjsf = true;
        }
    }

    /**
     * Must run before initViews and the Num parsing; mContext is what the handler uses for its
     * dialog and toasts.
     */
    private void initData(Bundle savedInstanceState) {
        mContext = PhoneNumManageActivity.this;
        if (savedInstanceState != null) {
            mObjectInfo = (ObjectInfo) savedInstanceState.getSerializable("mObjectInfo");
        } else {
            mObjectInfo = (ObjectInfo) getIntent().getSerializableExtra("mObjectInfo");
        }
    }

    /**
     * Stores mObjectInfo so initData can take it from here instead of the intent after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("mObjectInfo", mObjectInfo);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        setupActionBar();
        et_phonenumber1 = (EditText) findViewById(R.id.et_phonenumber1);
        et_phonenumber2 = (EditText) findViewById(R.id.et_phonenumber2);
        et_phonenumber3 = (EditText) findViewById(R.id.et_phonenumber3);
    }

    private void ShowToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the first number is checked: it must be non-empty and exactly 11 characters. The second
     * and third are sent as typed, possibly empty. Each valid tap starts a new SetThread.
     */
    public void onClickSubmit(View v) {
        if (LocationServiceActivity.mObject == null){
            ShowToast(getString(R.string.can_not_get_target_pos));
            finish();
        }else if (et_phonenumber1.getText().toString().equals("")) {
            ShowToast("监护人号码不能为空");
        } else if (et_phonenumber1.getText().toString().length() != 11) {
            ShowToast("请输入11位手机号码");
        } else {
            setThread = new SetThread(mObjectInfo.getObjectid(), et_phonenumber1.getText().toString(), et_phonenumber2
                    .getText().toString(), et_phonenumber3.getText().toString());
            setThread.start();
        }
    }

    SetThread setThread;

    /**
     * Does the server call off the main thread and touches the UI only by posting messages to
     * mHandler.
     */
    private class SetThread extends Thread {
        String objectid;
        String value1, value2, value3;

        public SetThread(String objectid, String value1, String value2, String value3) {
            this.objectid = objectid;
            this.value1 = value1;
            this.value2 = value2;
            this.value3 = value3;
        }

        public void run() {
            // Message 0 shows the progress dialog; both messages go to the same handler in order,
            // so the dialog exists before message 1 dismisses it.
            mHandler.sendEmptyMessage(0);// 显示进度
            Message msg = new Message();
            msg.what = 1;
            // The numbers are joined in the leading-comma form onCreate parses, e.g. values 111,
            // 222 and an empty third give ",111,222,".
            Bundle dbundle = ObjectList.setOrder(objectid, "AA", ","+value1+","+value2+","+value3, MainActivity.isUserType);
            Bundle jbundle = new Bundle();
            // 存储结果信息
            jbundle.putString("jResult", dbundle.getString("Result"));
            jbundle.putString("jReason", dbundle.getString("Reason"));
            // jNum and jSIM carry exactly what was sent, so the handler can update the shared
            // object without asking the server again; the first number doubles as SIM.
            jbundle.putString("jNum", ","+value1+","+value2+","+value3);
            jbundle.putString("jSIM", value1);
            msg.setData(jbundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Built during construction on the main thread, so its callback runs there and may show
     * dialogs and toasts.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Kept in the callback so the message 1 branch can dismiss the dialog created by message
        // 0; the dialog is cancelable and also closes on an outside touch.
        ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog = ProgressDialog.show(mContext, "", "正在设置...", false, true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    break;
                case 1:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Bundle bundle = msg.getData();
                    
                    // "1" is the success code. The shared object is refreshed from the numbers
                    // that were sent.
                    if (bundle.getString("jResult").equals("1")) {
                        Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                        LocationServiceActivity.mObject.Num = bundle.getString("jNum");
                        LocationServiceActivity.mObject.SIM = bundle.getString("jSIM");
                        // With the yjsf extra the caller receives RESULT_OK with the unchanged
                        // launch intent; otherwise the screen closes without setting a result, so
                        // the caller sees RESULT_CANCELED.
                        if (isYjsf) {
                            isYjsf = false;
                            Intent mIntent = getIntent();
                            setResult(RESULT_OK, mIntent);
                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        // On failure the server's reason is shown and the screen stays open for
                        // another attempt.
                        Toast.makeText(mContext, bundle.getString("jReason"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Replaces the default action bar with a custom layout whose left button text is cleared and
     * whose right button is hidden.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionbarView = inflater.inflate(R.layout.actionbar_simple_layout, null);
        ((TextView) actionbarView.findViewById(R.id.ab_menu_left_btn)).setText("");
        ((TextView) actionbarView.findViewById(R.id.ab_title)).setText("监护号码管理");
        actionbarView.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(actionbarView, layout);
    }

    /**
     * Closes the screen for the left action bar button id; any other id is ignored.
     */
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

    /**
     * Pause and resume are reported to the analytics agent so time on this screen is tracked.
     */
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
