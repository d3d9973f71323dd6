/*
 * Static gateway that turns screen-level calls (verify code, registration, login, password tips,
 * device checks, profile upload, mileage) into Volley requests built by RequestUtils and queued on
 * MyVolley. Each public method fills a parameter map and passes it to one private helper, which
 * chooses GET or POST, query parameters or a JSON body, and which callbacks receive the result.
 * Helpers without per-call listeners fall back to the shared static listeners stored by
 * setListeners, so that method must run before those calls. If it has not run, they return without
 * sending anything. The token and app key live in RequestUtils and are only forwarded here.
 */
package net.prilalio.posonline4s.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.util.ImageUtils;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ApiClient {

	/**
	 * Shared success and error callbacks used by _GET, _POST and the _POST_AftarOnReqStart helper;
	 * being static, a later setListeners call replaces them for every following request made
	 * through those helpers.
	 */
	private static Listener<JSONObject> mListener;
	private static ErrorListener mErrorListener;

	/**
	 * Optional shared start callback; when null the start notification is simply skipped.
	 */
	private static onReqStartListener mOnStartListener;

	/**
	 * Must run before reqVerifyCode, userRegister, the login overloads or setNewPwd, because those
	 * methods return silently when l or el is null.
	 */
	public static void setListeners(onReqStartListener reqStartListener,
			Listener<JSONObject> l, ErrorListener el) {
		mOnStartListener = reqStartListener;
		mListener = l;
		mErrorListener = el;
	}

    /**
     * 获取当前用户token
     * @return
     */
    public static String getToken(){
        return RequestUtils.getToken();
    }

    /**
     * 设置当前用户token
     * @param newToken 新的token
     */
    public static void setToken(String newToken){
        RequestUtils.setToken(newToken);
    }

	/**
	 * app启动时调，获取AppKey
	 */
	public static void initAppKey(Context context) {
		// Reads the key through the given context and stores it back in RequestUtils, so it has to
		// run before any request that needs the key.
		RequestUtils.setAppKey(RequestUtils.getAppKey(context));
	}
	
	/**
	 * 组成xml根节点
	 * @param paraMap 参数键值对
	 * @return
	 */
	private static String map2XMLRoot(HashMap<String, Object> paraMap) {
		// Builds <root><key>value</key>...</root> in HashMap iteration order, so element order is
		// not fixed; String.valueOf turns a null value into the text null, and for example
		// {alias=A&B} becomes <root><alias>A&amp;B</alias></root>.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<root>");
		Set<String> keys = paraMap.keySet();
		for (String key : keys) {
			// 转义值中的XML特殊字符
			String value = String.valueOf(paraMap.get(key)).replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;");
			sb.append("<" + key + ">" + value + "</" + key + ">");
		}
		sb.append("</root>");
		return sb.toString();
	}

	/**
	 * GET请求，使用setListeners设置的监听器
	 * @param url 请求URL
	 * @param headerParams 请求头参数
	 * @param reqParams 请求参数
	 */
	private static void _GET(String url, Map<String, String> headerParams,
			Map<String, String> reqParams) {
		// Both shared listeners are required; if either is missing the request is dropped with no
		// callback at all, not even the start one.
		if (mListener == null || mErrorListener == null)
			return;
		if (mOnStartListener != null) {
			mOnStartListener.onReqStart();
		}
		// The body is null for GET; the request is only queued here and its response arrives later
		// on mListener or mErrorListener.
		MyVolley.addToRequestQueue(RequestUtils.getJsonObjectRequest(
				Method.GET, url, headerParams, reqParams, null, mListener,
				mErrorListener));
	}

	/**
	 * GET请求，使用传入的监听器
	 * @param url 请求URL
	 * @param headerParams 头部信息
	 * @param reqParams 请求参数
	 * @param reqStartListener 请求开始回调
	 * @param l 请求成功回调
	 * @param el 请求错误回调
	 */
	private static void _GET_WITH_LISTENERS(String url,
			Map<String, String> headerParams, Map<String, String> reqParams,
			onReqStartListener reqStartListener, Listener<JSONObject> l,
			ErrorListener el) {
		// Uses only the listeners passed in, so these requests are unaffected by whatever
		// setListeners last stored.
		if (l == null || el == null)
			return;
		if (reqStartListener != null) {
			reqStartListener.onReqStart();
		}
		/**
		 * 用JsonObjectRequest得到的是JSONObject。如果用StringRequest，得到的将是String类型
		 */
		MyVolley.addToRequestQueue(RequestUtils.getJsonObjectRequest(
				Method.GET, url, headerParams, reqParams,
				null, l, el));
	}

	/**
	 * 普通的GET请求，但是返回的不是JSONObject，而是String
	 * @param url
	 * @param headerParams
	 * @param reqParams
	 * @param reqStartListener
	 * @param l
	 * @param el
	 */
	private static void _GET_WITH_LISTENERS_REQ_STRING(String url,
			Map<String, String> headerParams, Map<String, String> reqParams, onReqStartListener reqStartListener,
			Listener<String> l, ErrorListener el) {
		if (l == null || el == null)
			return;
		if (reqStartListener != null) {
			reqStartListener.onReqStart();
		}
		// Builds a string request, so l receives the raw response text instead of a parsed
		// JSONObject.
		MyVolley.addToRequestQueue(RequestUtils.getStringRequest(Method.GET,
				url, headerParams, reqParams, l, el));
	}
	
	/**
	 * POST请求，使用setListeners设置的监听器，请求体以JSON发送
	 * @param url
	 * @param headerParams 头部
	 * @param reqParams 
	 * @param reqBodyParams bodyParams
	 */
	private static void _POST(String url, Map<String, String> headerParams,
			Map<String, String> reqParams, Map<String, Object> reqBodyParams
			) {
		if (mListener == null || mErrorListener == null)
			return;
		if (mOnStartListener != null) {
			mOnStartListener.onReqStart();
		}
		// A null body map leaves the JSON body null rather than sending an empty object.
		JSONObject reqJsonObject = null;
		if(reqBodyParams!=null)reqJsonObject = new JSONObject(reqBodyParams);
		Log.i("_POST","url:"+url);
		MyVolley.addToRequestQueue(RequestUtils.getJsonObjectRequest(
				Method.POST, url, headerParams, reqParams, reqJsonObject, mListener,
				mErrorListener));
	}

	/**
	 * Like _POST but never fires a start listener, and it wraps reqBodyParams without the null
	 * check that _POST makes.
	 */
	private static void _POST_AftarOnReqStart(String url,
			Map<String, String> headerParams, Map<String, String> reqParams,
			Map<String, Object> reqBodyParams) {
		if (mListener == null || mErrorListener == null)
			return;
		JSONObject reqJsonObject = new JSONObject(reqBodyParams);
		MyVolley.addToRequestQueue(RequestUtils.getJsonObjectRequest(
				Method.POST, url, headerParams, reqParams, reqJsonObject,
				mListener, mErrorListener));
	}

	/**
	 * Per-call callbacks with no start notification; submitUserInfo uses it because it fires the
	 * start listener itself before building its XML body.
	 */
	private static void _POST_AftarOnReqStartWithListeners(String url,
			Map<String, String> headerParams, Map<String, String> reqParams,
			Map<String, Object> reqBodyParams, Listener<JSONObject> l,
			ErrorListener el) {
		if (l == null || el == null)
			return;
		JSONObject reqJsonObject = null;
		if(reqBodyParams!=null)reqJsonObject = new JSONObject(reqBodyParams);
		MyVolley.addToRequestQueue(RequestUtils.getJsonObjectRequest(
				Method.POST, url, headerParams, reqParams, reqJsonObject, l, el));
	}

	/**
	 * Start listener is optional here, but a null l or el still drops the request before the start
	 * callback runs.
	 */
	private static void _POST_WITH_LISTENERS(String url,
			Map<String, String> headerParams, Map<String, String> reqParams,
			Map<String, Object> reqBodyParams,
			onReqStartListener reqStartListener, Listener<JSONObject> l,
			ErrorListener el) {
		if (l == null || el == null)
			return;
		if (reqStartListener != null) {
			reqStartListener.onReqStart();
		}
		JSONObject reqJsonObject = null;
		if(reqBodyParams!=null)reqJsonObject = new JSONObject(reqBodyParams);
		MyVolley.addToRequestQueue(RequestUtils.getJsonObjectRequest(
				Method.POST, url, headerParams, reqParams, reqJsonObject, l,
				el));
	}

	/**
	 * model is sent as its decimal text, for example 2 becomes "2"; the result goes to the shared
	 * listeners.
	 */
	public static void reqVerifyCode(String verifyPhoneNum, int model) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sim", verifyPhoneNum);
		reqParams.put("model", model + "");
		_GET("http://api.example/aichexing_v4/api/smsVerify", null, reqParams);
	}

	public static void userRegister(String registerNum, String verifynum,
			String pwd, String confirmpwd) {
		// An empty header map is passed here, whereas the other calls pass null headers.
		Map<String, String> headParams = new HashMap<String, String>();
		Map<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("mobile", registerNum);
		reqBodyParams.put("verifyCode", verifynum);
		reqBodyParams.put("pwd", pwd);
		_POST("http://api.example/aichexing_v4/api/userRegister", headParams, null, reqBodyParams);
	}

	public static void getPwdQuestionList(
			onReqStartListener reqStartListener,
			Listener<JSONObject> responseListener, ErrorListener errorListener) {
		_GET_WITH_LISTENERS("http://api.example/aichexing_v4/api/passwordtip", null, null, reqStartListener,
				responseListener, errorListener);
	}

	/**
	 * All eight values go into the JSON body, and the int fields stay JSON numbers because the map
	 * holds Object values.
	 */
	public static void submitPwdProtection(int action, int userId, int tip1_id,
			String tip1, int tip2_id, String tip2, int tip3_id, String tip3,
			onReqStartListener reqStartListener,
			Listener<JSONObject> responseListener, ErrorListener errorListener) {
		HashMap<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("action", action);
		reqBodyParams.put("uid", userId);
		reqBodyParams.put("tip1_id", tip1_id);
		reqBodyParams.put("tip1", tip1);
		reqBodyParams.put("tip2_id", tip2_id);
		reqBodyParams.put("tip2", tip2);
		reqBodyParams.put("tip3_id", tip3_id);
		reqBodyParams.put("tip3", tip3);
		_POST_WITH_LISTENERS("http://api.example/aichexing_v4/api/passwordtip", null, null, reqBodyParams,
				reqStartListener, responseListener, errorListener);
	}

	/**
	 * The login overloads all post to the same endpoint through the shared listeners; each wider
	 * overload only adds device and client fields to the body, with logintype sent as a JSON
	 * number.
	 */
	public static void login(String mobile, String pwd) {
		Map<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("mobile", mobile);
		reqBodyParams.put("pwd", pwd);
		_POST("http://api.example/aichexing_v4/api/userLogin", null, null, reqBodyParams);
	}
	
	public static void login(String mobile, String pwd, String devicetoken, String packname,String version,String platform,int logintype) {
		Map<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("mobile", mobile);
		reqBodyParams.put("pwd", pwd);
		reqBodyParams.put("devicetoken", devicetoken);
		reqBodyParams.put("packname", packname);
		reqBodyParams.put("version", version);
		reqBodyParams.put("platform", platform);
		reqBodyParams.put("logintype", logintype);
		_POST("http://api.example/aichexing_v4/api/userLogin", null, null, reqBodyParams);
	}

	public static void login(String mobile, String pwd,
			String devicetoken, String packname,String version,String platform,int logintype,String aliasname, String avatar) {
		Map<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("mobile", mobile);
		reqBodyParams.put("pwd", pwd);
		reqBodyParams.put("devicetoken", devicetoken);
		reqBodyParams.put("packname", packname);
		reqBodyParams.put("version", version);
		reqBodyParams.put("platform", platform);
		reqBodyParams.put("logintype", logintype);
		reqBodyParams.put("aliasname", aliasname);
		reqBodyParams.put("avatar", avatar);
		_POST("http://api.example/aichexing_v4/api/userLogin", null, null, reqBodyParams);
	}

	/**
	 * Sends the same body as the two-argument login but with per-call callbacks, leaving the
	 * shared listeners untouched.
	 */
	public static void loginInternel(String mobile, String pwd,
			onReqStartListener reqStartListener,
			Listener<JSONObject> responseListener, ErrorListener errorListener) {
		Map<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("mobile", mobile);

		reqBodyParams.put("pwd", pwd);
		_POST_WITH_LISTENERS("http://api.example/aichexing_v4/api/userLogin", null, null, reqBodyParams,
				reqStartListener, responseListener, errorListener);

	}

	public static void loginInternel(String mobile, String pwd,
			String devicetoken, String packname,String version,String platform,
			onReqStartListener reqStartListener,
			Listener<JSONObject> responseListener, ErrorListener errorListener,
			int logintype) {
		Map<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("mobile", mobile);
		reqBodyParams.put("pwd", pwd);
		reqBodyParams.put("devicetoken", devicetoken);
		reqBodyParams.put("packname", packname);
		reqBodyParams.put("version", version);
		reqBodyParams.put("platform", platform);
		reqBodyParams.put("logintype", logintype);
		_POST_WITH_LISTENERS("http://api.example/aichexing_v4/api/userLogin", null, null, reqBodyParams,
				reqStartListener, responseListener, errorListener);
	}

	public static void validateAccount(String phonenum,
			onReqStartListener reqStartListener,
			Listener<JSONObject> responseListener, ErrorListener errorListener) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("mobile", phonenum);
		_GET_WITH_LISTENERS("http://api.example/aichexing_v4/api/userinfo", null, reqParams,
				reqStartListener, responseListener, errorListener);
	}

	/**
	 * Same endpoint as the parameterless overload, with uid added as a query parameter in its
	 * decimal form.
	 */
	public static void getPwdQuestionList(int userId,
			onReqStartListener reqStartListener,
			Listener<JSONObject> responseListener, ErrorListener errorListener) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("uid", userId + "");
		_GET_WITH_LISTENERS("http://api.example/aichexing_v4/api/passwordtip", null, reqParams, reqStartListener,
				responseListener, errorListener);
	}

	/**
	 * The body keys here are password and verifycode, not pwd and verifyCode as used by login and
	 * userRegister.
	 */
	public static void setNewPwd(int userId, String phonenum, String verifycode, String pwd) {

		HashMap<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("uid", userId);
		reqBodyParams.put("mobile", phonenum);
		reqBodyParams.put("verifycode", verifycode);
		reqBodyParams.put("password", pwd);
		_POST("http://api.example/aichexing_v4/api/UserSetPassword", null, null, reqBodyParams);
	}

	public static void validateDevice(String imei,
			onReqStartListener reqStartListener,
			Listener<JSONObject> responseListener, ErrorListener errorListener) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("imei", imei);
		_GET_WITH_LISTENERS("http://api.example/aichexing_v4/api/device", null, reqParams,
				reqStartListener, responseListener, errorListener);
	}

	/**
	 * Sends an XML body instead of JSON: the map is serialised by map2XMLRoot and stored through
	 * RequestUtils.setReqBody, and the POST itself is then queued with a null JSON body.
	 */
	public static void submitUserInfo(String userid, Bitmap bitmap,
			String alias, onReqStartListener reqStartListener,
			Listener<JSONObject> l, ErrorListener el) {
		// The callbacks are checked before any work, so a missing one also skips the Base64
		// encoding of the bitmap.
		if (l == null || el == null)
			return;
		if (reqStartListener != null) {
			reqStartListener.onReqStart();
		}
		// Empty string rather than null, so the photo element is still written when no bitmap is
		// given.
		String avatarString = "";
		if (bitmap != null)
			avatarString = ImageUtils.img2Base64(PosOnlineApp.pThis, bitmap);
		HashMap<String, Object> reqBodyParams = new HashMap<String, Object>();
		reqBodyParams.put("userid", userid);
		reqBodyParams.put("alias", alias);
		// level is always sent as an empty element.
		reqBodyParams.put("level", "");
		reqBodyParams.put("photo", avatarString);
		String xmlParams = map2XMLRoot(reqBodyParams);
		Log.d("xml", xmlParams);
		// Has to happen before the POST below is queued, since that helper receives no body of its
		// own.
		RequestUtils.setReqBody(xmlParams);
		_POST_AftarOnReqStartWithListeners(URLs.userInfo, null, null, null, l,
				el);
	}

	public static void setSpanMileage(SpanMileageInfo spanMileageInfo,
			onReqStartListener reqStartListener,
			Listener<JSONObject> responseListener, ErrorListener errorListener) {
		// All five fields travel as query parameters, the password included; spanMileageInfo
		// itself must not be null.
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("objectId", spanMileageInfo.objectid);
		reqParams.put("username", spanMileageInfo.username);
		reqParams.put("passwd", spanMileageInfo.passwd);
		reqParams.put("action", spanMileageInfo.action);
		reqParams.put("spanmileage", spanMileageInfo.spanmileage);
		_GET_WITH_LISTENERS(Network.PATH2 + "SpanMileage.aspx", null, reqParams, reqStartListener,
				responseListener, errorListener);
	}

	/**
	 * Invoked synchronously on the calling thread just before a request is queued.
	 */
	public interface onReqStartListener {
		public void onReqStart();
	}

}
