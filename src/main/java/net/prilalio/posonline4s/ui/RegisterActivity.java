/*
 * One set of Volley callbacks serves two requests: the code request and registration. Before each
 * send the activity registers itself as ApiClient's listeners. onReqStart shows the progress
 * dialog, and both response paths dismiss it.
 */
package net.prilalio.posonline4s.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.icar4s.posonline4s.baidu.R;

import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.widget.MyToast;

import org.json.JSONObject;

/** 注册：获取验证码，提交手机号、验证码和密码；成功后把手机号带回登录页 */
public class RegisterActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject>,
		ApiClient.onReqStartListener {
	private static final int REQ_CODE = 1, REQ_REGISTER = 2;
	/**
	 * Set just before each request, so onResponse knows which request answered. A successful code
	 * request only toasts the server's reason.
	 */
	private int reqCode;
	private EditText et_phone, et_code, et_pwd, et_confirm;
	private ProgressDialog mProgressDialog;
	/**
	 * Captured at click time, so the number handed back on success is the one that was submitted.
	 */
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		et_phone = (EditText) findViewById(R.id.et_reg_phone);
		et_code = (EditText) findViewById(R.id.et_reg_code);
		et_pwd = (EditText) findViewById(R.id.et_reg_pwd);
		et_confirm = (EditText) findViewById(R.id.et_reg_confirm);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请稍候...");
	}

	public void onClick(View v) {
		mPhone = et_phone.getText().toString();
		String pwd = et_pwd.getText().toString();
		if (mPhone.length() == 0) {
			toast("请输入手机号");
		} else if (v.getId() == R.id.btn_reg_code) {
			reqCode = REQ_CODE;
			ApiClient.setListeners(this, this, this);
			ApiClient.reqVerifyCode(mPhone, 0);
		} else if (pwd.length() == 0) {
			toast("请输入密码");
		} else if (!pwd.equals(et_confirm.getText().toString())) {
			toast("两次输入的密码不一致");
		} else {
			reqCode = REQ_REGISTER;
			// Only the MD5 hex of the password is sent, filling both password arguments. The
			// confirm field is only compared locally.
			String encoded = CryptoUtils.MD5Encode(pwd);
			ApiClient.setListeners(this, this, this);
			ApiClient.userRegister(mPhone, et_code.getText().toString(), encoded, encoded);
		}
	}

	private void toast(String msg) {
		MyToast.getInstance(this).toastMsg(msg);
	}

	@Override
	public void onReqStart() {
		mProgressDialog.show();
	}

	@Override
	public void onResponse(JSONObject response) {
		mProgressDialog.dismiss();
		// A missing error field counts as -1, a failure. Result code 1 with UserName lets the
		// caller prefill the number.
		if (response.optInt("error", -1) == 0 && reqCode == REQ_REGISTER) {
			setResult(1, new Intent().putExtra("UserName", mPhone));
			finish();
		} else {
			toast(response.optString("reason"));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mProgressDialog.dismiss();
		toast(getText(R.string.bad_network).toString());
	}
}
