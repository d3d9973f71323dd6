/*
 * Shows the title and text of a received push notification in two fields under a custom action
 * bar. The title and message are read from the launching intent's push extras each time the screen
 * is created. The user name and password, user type and object id come from UserPref, or from
 * saved state after recreation, and are saved again in onSaveInstanceState.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.icar4s.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.pref.UserPref;

/**
 * 消息
 */
public class PushMsgDetailActivity extends BaseSlideBackActivity implements View.OnClickListener {

    private Context mContext;

    private UserPref mUserPref;

    private String mUserAndPwd;
    private String mUserType;
    private String mObjectId;
    
    private EditText et_titile, et_content;

    /**
     * Both start as empty strings, which stay in place when the intent has no extras.
     */
    private String titile = "",content ="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg_detail);

        initData(savedInstanceState);
        initViews();
    }

    private void initData(Bundle savedInstanceState) {
        mContext = PushMsgDetailActivity.this;

        mUserPref = UserPref.getInstance();

        // Read on every create, including recreation, because the launching intent is kept; these
        // two values are never put in saved state.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            titile = bundle.getString("cn.jpush.android.TITLE");
            content = bundle.getString("cn.jpush.android.MESSAGE");
        }
        
        // Saved values take precedence, so a recreated screen keeps the values it started with;
        // each defaults to an empty string if absent.
        if (savedInstanceState != null) {
            mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
            mUserType = savedInstanceState.getString("mUserType", "");
            mObjectId = savedInstanceState.getString("mObjectId", "");
        } else {
            mUserAndPwd = mUserPref.getUserNameAndPassword();
            mUserType = mUserPref.getUserType();
            mObjectId = mUserPref.getUserObjectid();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mUserAndPwd",mUserAndPwd);
        outState.putString("mUserType", mUserType);
        outState.putString("mObjectId", mObjectId);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        setupActionBar();
        
        et_titile = (EditText) findViewById(R.id.et_titile);
        et_content = (EditText) findViewById(R.id.et_content);
        
        
        // Relies on initData having run first, since that is where titile and content are filled.
        et_titile.setText(titile);
        et_content.setText(content);
        
    }

    
    /**
     * Swaps in the custom action bar layout with this screen's title and the right button hidden;
     * the left button keeps its layout text.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionbarView = inflater.inflate(R.layout.actionbar_simple_layout, null);
        ((TextView) actionbarView.findViewById(R.id.ab_title)).setText("消息详情");
        ((TextView) actionbarView.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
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
     * Pause and resume are reported to the analytics agent.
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
