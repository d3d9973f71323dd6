/*
 * Sends the user-profile GET through one shared asynchronous client; the handler gets the text
 * body when the request ends.
 */
package net.prilalio.posonline4s.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 通过android-async-http访问的接口
 */
public class OApiClient {

	private static AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * 获取用户资料（昵称、等级、头像），结果由UserInfo.parse解析
	 */
	public static void getUserInfo(Context context, String userId, String token,
			TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		// userId and token go as query parameters; the context argument ties the request to that
		// context in the client.
		mClient.get(context, URLs.userInfo, params, handler);
	}
}
