/*
 * Holds the session token, the app key and a one-shot request body in static fields, and builds
 * Volley requests from them. buildUrl appends query parameters, and buildHeaders merges token,
 * appkey and the caller's headers each time a request asks for its headers. Set the token and app
 * key before creating requests, and set mReqBody right before the getJsonObjectRequest call it
 * belongs to.
 */
package net.prilalio.posonline4s.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保存token和AppKey，构造带请求头、请求参数和请求体的Volley请求
 */
public class RequestUtils {

	private static String mToken;
	private static String mAppKey;
	// 下一个请求的请求体（如XML），用过即清除
	private static String mReqBody;

	public static String getToken() {
		return mToken;
	}

	public static void setToken(String token) {
		mToken = token;
	}

	public static void setAppKey(String appKey) {
		mAppKey = appKey;
	}

	/**
	 * 从AndroidManifest的meta-data读取APP_KEY
	 */
	public static String getAppKey(Context context) {
		try {
			// Returns null when the manifest has no meta-data bundle or the package lookup fails;
			// a non-string APP_KEY also yields null.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setReqBody(String reqBody) {
		mReqBody = reqBody;
	}

	private static String buildUrl(String url, Map<String, String> reqParams) {
		if (reqParams == null)
			return url;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// Uri.Builder encodes each value; for example, {page=2} turns .../list into
		// .../list?page=2.
		for (Map.Entry<String, String> e : reqParams.entrySet())
			builder.appendQueryParameter(e.getKey(), e.getValue());
		return builder.build().toString();
	}

	private static Map<String, String> buildHeaders(Map<String, String> headerParams) {
		Map<String, String> headers = new HashMap<String, String>();
		// Headers are rebuilt on every getHeaders call, so a token set after the request was
		// created but before it is sent is still used. Caller headers override token or appkey
		// entries with the same name.
		if (mToken != null)
			headers.put("token", mToken);
		if (mAppKey != null)
			headers.put("appkey", mAppKey);
		if (headerParams != null)
			headers.putAll(headerParams);
		return headers;
	}

	public static JsonObjectRequest getJsonObjectRequest(int method, String url,
			final Map<String, String> headerParams, Map<String, String> reqParams,
			JSONObject reqBody, Listener<JSONObject> l, ErrorListener el) {
		// A pending mReqBody takes precedence over reqBody and is cleared here, so it applies to
		// exactly one request; with neither one, the request has no body.
		String body = mReqBody != null ? mReqBody : reqBody == null ? null : reqBody.toString();
		mReqBody = null;
		return new JsonObjectRequest(method, buildUrl(url, reqParams), body, l, el) {
			@Override
			public Map<String, String> getHeaders() {
				return buildHeaders(headerParams);
			}
		};
	}

	public static StringRequest getStringRequest(int method, String url,
			final Map<String, String> headerParams, Map<String, String> reqParams,
			Listener<String> l, ErrorListener el) {
		// No body is set, and any pending mReqBody is left for the next getJsonObjectRequest.
		return new StringRequest(method, buildUrl(url, reqParams), l, el) {
			@Override
			public Map<String, String> getHeaders() {
				return buildHeaders(headerParams);
			}
		};
	}
}
